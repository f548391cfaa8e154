package org.linphone.photogallery;

import java.io.File;

/**
 * One file of the photo folder, with its selection in the gallery's edit mode. Sorts newest
 * first by the file's modification time.
 */
public class PhotoEntity implements Comparable<PhotoEntity> {

    private final File file;
    private boolean isSelected = false;

    public PhotoEntity(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public String getFileName() {
        return file.getName();
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public int compareTo(PhotoEntity other) {
        return Long.compare(other.file.lastModified(), file.lastModified());
    }
}
