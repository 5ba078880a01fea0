package dragon.google.zxing.client.android;

/**
 * How the scanner was launched.
 */
enum IntentSource {
  /**
   * Declaration order fixes each constant's ordinal(), so reordering changes those values.
   */
  NATIVE_APP_INTENT,
  PRODUCT_SEARCH_LINK,
  ZXING_LINK,
  NONE
}
