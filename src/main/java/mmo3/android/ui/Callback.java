package mmo3.android.ui;

/**
 * Empty marker interface that declares no methods for implementers to provide.
 */
public interface Callback {}
