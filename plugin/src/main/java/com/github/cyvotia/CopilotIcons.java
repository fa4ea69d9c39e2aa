/*
 * Holds the plugin's shared Icon constants, loaded from classpath resources when the class is
 * initialized. Most go through forUi, which picks the "/icons/new-ui/" or "/icons/old-ui/" folder
 * from the IDE's UI mode, so one file name maps to two variant assets. Badges, the Bing and
 * connector icons and the large images under "/images/" load from a fixed path instead. The nested
 * CopilotEdits group uses the same helper with a subfolder prefix.
 */
package com.github.cyvotia;

import com.github.cyvotia.platform.utils.UiVersionUtil;
import com.intellij.openapi.util.IconLoader;
import com.intellij.ui.AnimatedIcon;

import javax.swing.Icon;

/**
 * Icons used through the UI of copilot
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class CopilotIcons {
    // Private so the class serves only as a namespace for its constants and is never instantiated.
    private CopilotIcons() {
    }

    // Because these are static final fields, forUi runs once during class initialization, so the
    // UI mode at that moment fixes every variant for the life of the class; a later UI switch does
    // not reload them.
    public static final Icon AddReference = forUi("add_reference.svg");
    public static final Icon Airplane = forUi("airplane.svg");
    public static final Icon Archive = forUi("archive.svg");
    // Loaded without forUi, so the same file is used in both UI modes.
    public static final Icon Bing = IconLoader.getIcon("/icons/bing.svg", CopilotIcons.class);
    public static final Icon BulletPoint = forUi("bulletpoint.svg");
    public static final Icon ChevronDown = forUi("chevron_down.svg");
    public static final Icon ChevronRight = forUi("chevron_right.svg");
    public static final Icon CloseSmall = forUi("close_small.svg");
    public static final Icon Connector = IconLoader.getIcon("/icons/connector.svg", CopilotIcons.class);
    public static final Icon COPILOT = forUi("copilot.svg");
    public static final Icon CopilotBlocked = forUi("copilot_blocked.svg");
    public static final Icon CopilotChatIcon = forUi("copilot_chat.svg");
    public static final Icon CopilotDisconnected = forUi("copilot_disconnected.svg");
    public static final Icon CopilotLearn = forUi("copilot_learn.svg");
    public static final Icon CopilotNotAvailable = forUi("copilot_not_available.svg");
    public static final Icon CopilotWarning = forUi("copilot_warning.svg");
    public static final Icon Copy = forUi("copy.svg");
    public static final Icon Delete = forUi("delete.svg");
    public static final Icon Dislike = forUi("dislike.svg");
    public static final Icon DislikeDimmed = forUi("dislike_dimmed.svg");
    public static final Icon DislikeSelected = forUi("dislike_selected.svg");
    public static final Icon Documentation = forUi("documentation.svg");
    public static final Icon Edit = forUi("edit.svg");
    public static final Icon GithubBadge = IconLoader.getIcon("/icons/github_badge.svg", CopilotIcons.class);
    public static final Icon GreenCheckmark = forUi("greenCheckmark.svg");
    public static final Icon History = forUi("history.svg");
    public static final Icon Insert = forUi("insert.svg");
    public static final Icon InsertNewFile = forUi("insert_new_file.svg");
    public static final Icon Like = forUi("like.svg");
    public static final Icon LikeDimmed = forUi("like_dimmed.svg");
    public static final Icon LikeSelected = forUi("like_selected.svg");
    public static final Icon NewThread = forUi("new_thread.svg");
    public static final Icon Thread = forUi("thread.svg");
    public static final Icon SignIn = forUi("sign_in.svg");
    public static final Icon SignOut = forUi("sign_out.svg");
    public static final Icon SlashCommand = forUi("slash_command.svg");
    public static final Icon Sparkle = forUi("sparkle.svg");
    public static final Icon Stop = forUi("stop.svg");
    public static final Icon Search = forUi("menu_search.svg");
    public static final Icon Web = forUi("web.svg");
    public static final Icon Vulnerability = forUi("vulnerability.svg");

    // Not loaded from a file: the platform's default animated loading icon, shared as a single
    // instance.
    public static final Icon StatusBarCompletionInProgress = new AnimatedIcon.Default();

    public static final Icon CopilotUserBadge = IconLoader.getIcon("/icons/copilot_badge.svg", CopilotIcons.class);
    // forUi prefixes the whole relative path, so in the new UI this resolves to
    // "/icons/new-ui/toolwindow/toolwindow_copilot.svg".
    public static final Icon CopilotToolWindow = forUi("toolwindow/toolwindow_copilot.svg");
    public static final Icon CopilotChatToolWindow = forUi("toolwindow/toolwindow_copilot_chat.svg");
    public static final Icon CopilotLearnToolWindow = forUi("toolwindow/toolwindow_copilot_learn.svg");
    // A PNG raster image, unlike the SVG assets, taken from the fixed images folder in both UI
    // modes.
    public static final Icon CopilotOnboardingBanner = IconLoader
            .getIcon("/images/copilot_banner_onboarding.png", CopilotIcons.class);
    public static final Icon CopilotBig = IconLoader.getIcon("/images/copilot_big.svg", CopilotIcons.class);
    public static final Icon CopilotChatBig = IconLoader.getIcon("/images/copilot_chat_big.svg", CopilotIcons.class);
    public static final Icon CopilotNotAvailableBig = IconLoader.getIcon("/images/copilot_not_available_big.svg",
            CopilotIcons.class);

    // As a nested static class it is initialized on its own first use, separately from
    // CopilotIcons, so its UI variant is chosen at that later moment.
    public static final class CopilotEdits {
        public static final Icon AttachContext = forUi("copilot-edits/attach_context.svg");
        public static final Icon ClearWorkingSet = forUi("copilot-edits/clear_working_set.svg");
        /**
         * Same file name as CloseSmall but from the copilot-edits subfolder, so it is a separate
         * asset.
         */
        public static final Icon RemoveWorkingItem = forUi("copilot-edits/close_small.svg");
        public static final Icon SaveAll = forUi("copilot-edits/save_all.svg");
        public static final Icon ViewAllEdits = forUi("copilot-edits/view_all_edits.svg");
    }

    // Builds the variant path and loads it through this class's resources; for example
    // forUi("copy.svg") yields "/icons/old-ui/copy.svg" when the new UI is off. It is called from
    // static initializers, so it must not read fields of this class.
    private static Icon forUi(String iconFileName) {
        if (UiVersionUtil.INSTANCE.isNewUIEnabled()) {
            return IconLoader.getIcon("/icons/new-ui/" + iconFileName, CopilotIcons.class);
        }
        return IconLoader.getIcon("/icons/old-ui/" + iconFileName, CopilotIcons.class);
    }
}
