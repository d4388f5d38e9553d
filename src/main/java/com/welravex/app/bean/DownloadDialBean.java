/*
 * Mutable record filled by setters after the implicit no-arg constructor: two file paths, a size,
 * a progress value, a name and an int icon.
 */
package com.welravex.app.bean;

public class DownloadDialBean {
    private String mFilePath;
    private String mFileTwoPath;

    /**
     * Size and progress are ints with no range check, so any value, including a negative one or a
     * progress above mFileSize, is stored as given.
     */
    private int mFileSize;

    private int progress;


    private String name;

    private int icon;

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Returns null until setmFilePath is called, because no constructor sets the paths.
     */
    public String getmFilePath() {
        return mFilePath;
    }

    public int getmFileSize() {
        return mFileSize;
    }

    public String getmFileTwoPath() {
        return mFileTwoPath;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setmFilePath(String mFilePath) {
        this.mFilePath = mFilePath;
    }

    public void setmFileSize(int mFileSize) {
        this.mFileSize = mFileSize;
    }

    public void setmFileTwoPath(String mFileTwoPath) {
        this.mFileTwoPath = mFileTwoPath;
    }

    /**
     * Strings never set print as null and ints never set print as 0.
     */
    @Override
    public String toString() {
        return "DownloadDialBean{" +
                "mFilePath='" + mFilePath + '\'' +
                ", mFileTwoPath='" + mFileTwoPath + '\'' +
                ", mFileSize=" + mFileSize +
                ", progress=" + progress +
                ", name='" + name + '\'' +
                ", icon=" + icon +
                '}';
    }
}
