package ru.dalvanix.sdproject.View_Controllers.callbacks;

/**
 * Callbacks a brand screen uses to report a tapped shop, card, gallery image or phone number.
 */
public interface ShopEventListener {
    void onShopSelected(String shopId);
    void onAboutSelected();
    void onGalleryImageSelected(int position);
    void onQualityControlSelected();
    void onPhoneSelected(String phoneNumber);
}
