package ru.dalvanix.sdproject.View_Controllers.callbacks;

/**
 * Callbacks a shop screen uses to report selection, dismissal, progress, refreshes and messages.
 */
public interface ShopEventListener {
    void onShopSelected(String shopId);
    void onDismiss();
    void onProgress(int status);
    void onRefresh();
    void onMessage(String message);
}
