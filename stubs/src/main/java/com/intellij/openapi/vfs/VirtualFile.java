// Stand-in for the IntelliJ Platform's VirtualFile: a file or folder of a file system (local files, or in-memory
// LightVirtualFiles). Java, so that getParent() is a platform type for Kotlin callers.
package com.intellij.openapi.vfs;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.util.UserDataHolderBase;

import java.io.IOException;
import java.nio.file.Path;

public abstract class VirtualFile extends UserDataHolderBase {
    public abstract String getName();

    public abstract String getPath();

    public abstract String getUrl();

    public String getPresentableUrl() {
        return getPath();
    }

    public String getExtension() {
        int dot = getName().lastIndexOf('.');
        return dot < 0 ? null : getName().substring(dot + 1);
    }

    public abstract boolean isDirectory();

    public abstract boolean isValid();

    public abstract boolean isWritable();

    public FileType getFileType() {
        return FileTypeRegistry.getInstance().getFileTypeByFile(this);
    }

    public abstract VirtualFile getParent();

    public abstract VirtualFile[] getChildren();

    public abstract Path toNioPath();

    public abstract byte[] contentsToByteArray() throws IOException;

    public abstract void setBinaryContent(byte[] content) throws IOException;

    @Override
    public String toString() {
        return getUrl();
    }
}
