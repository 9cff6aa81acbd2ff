package com.belvator.security.suite.events;

/**
 * Posted on the EventBus while a scan runs: the step (1 collecting, 3 hashing, 4 asking the cloud),
 * the item being worked on and the count so far out of the maximum.
 */
public class ScannerProgressEvent {
    private final int actionType;
    private final String packageName;
    private final int progress;
    private final int maxProgress;
    private final boolean singlePackage;

    public ScannerProgressEvent(int actionType, String packageName, int progress, int maxProgress, boolean singlePackage) {
        this.actionType = actionType;
        this.packageName = packageName;
        this.progress = progress;
        this.maxProgress = maxProgress;
        this.singlePackage = singlePackage;
    }

    public int getActionType() {
        return actionType;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getProgress() {
        return progress;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public boolean isSinglePackage() {
        return singlePackage;
    }
}
