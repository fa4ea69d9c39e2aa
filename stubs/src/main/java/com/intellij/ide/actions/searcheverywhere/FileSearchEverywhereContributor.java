// Stand-in for the host IDE's file search contributor: finds the files of a search scope by name. A name that starts
// with the pattern ranks first, then one that contains it, then one that has its letters in order.
package com.intellij.ide.actions.searcheverywhere;

import com.intellij.ide.util.scopeChooser.ScopeDescriptor;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.ProjectScope;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class FileSearchEverywhereContributor {
    private final Project project;
    private ScopeDescriptor scope;

    public FileSearchEverywhereContributor(AnActionEvent event) {
        project = event.getProject();
        scope = project == null ? new ScopeDescriptor(null) : new ScopeDescriptor(ProjectScope.getProjectScope(project));
    }

    public ScopeDescriptor getScope() {
        return scope;
    }

    public void setScope(ScopeDescriptor scope) {
        this.scope = scope;
    }

    public ContributorSearchResult<Object> search(String pattern, ProgressIndicator progressIndicator, int elementsLimit) {
        List<Object> items = new ArrayList<>();
        if (project == null || !(scope.getScope() instanceof GlobalSearchScope)) return new ContributorSearchResult<>(items, false);
        String wanted = pattern.toLowerCase(Locale.ROOT);
        List<VirtualFile> found = new ArrayList<>();
        ((GlobalSearchScope) scope.getScope()).iterateFiles(file -> {
            // This stub matches only the lowercased file name against the pattern. The platform's
            // contributor uses its name matcher, which also takes camel-hump and folder/path
            // patterns.
            if (rank(file.getName().toLowerCase(Locale.ROOT), wanted) >= 0) found.add(file);
            return !progressIndicator.isCanceled();
        });
        found.sort(Comparator.<VirtualFile>comparingInt(f -> rank(f.getName().toLowerCase(Locale.ROOT), wanted))
            .thenComparingInt(f -> f.getName().length()).thenComparing(VirtualFile::getPath));
        PsiManager psi = PsiManager.getInstance(project);
        for (VirtualFile file : found) {
            if (progressIndicator.isCanceled() || items.size() >= elementsLimit) break;
            PsiFile item = psi.findFile(file);
            if (item != null) items.add(item);
        }
        return new ContributorSearchResult<>(items, found.size() > items.size());
    }

    /** 0 prefix, 1 contains, 2 letters in order, -1 no match. */
    private static int rank(String name, String pattern) {
        if (name.startsWith(pattern)) return 0;
        if (name.contains(pattern)) return 1;
        int at = 0;
        for (int i = 0; i < name.length() && at < pattern.length(); i++) {
            if (name.charAt(i) == pattern.charAt(at)) at++;
        }
        return at == pattern.length() ? 2 : -1;
    }
}
