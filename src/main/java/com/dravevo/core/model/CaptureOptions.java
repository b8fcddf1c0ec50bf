/*
 * Holds mutable settings for capturing an image: whether editing is allowed, maximum width and
 * height, the source, whether to save to the album, and a quality value. Defaults are the camera
 * source and quality 100, while the size bounds start at zero and both flags at false.
 */
package com.dravevo.core.model;

public class CaptureOptions {
  private boolean allowEdit;
  private int maxWidth;
  private int maxHeight;
  private SourceType sourceType = SourceType.CAMERA;
  private boolean saveToAlbum;
  private int quality = 100;

  public enum SourceType {
    CAMERA("camera"),
    PHOTO("photo")
    ;
    private String value;
    SourceType(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    /**
     * Matching is exact and case-sensitive against "camera" or "photo". Any other string, null
     * included, yields null rather than throwing, so callers must handle a null source type.
     */
    public static SourceType fromValue(String value) {
      if (CAMERA.getValue().equals(value)) return CAMERA;
      else if (PHOTO.getValue().equals(value)) return PHOTO;
      return null;
    }
  }

  public int getQuality() {
    return quality;
  }

  public void setQuality(int quality) {
    this.quality = quality;
  }

  public void setSourceType(SourceType sourceType) {
    this.sourceType = sourceType;
  }

  public void setAllowEdit(boolean allowEdit) {
    this.allowEdit = allowEdit;
  }

  public SourceType getSourceType() {
    return sourceType;
  }

  public void setSaveToAlbum(boolean saveToAlbum) {
    this.saveToAlbum = saveToAlbum;
  }

  public boolean isSaveToAlbum() {
    return saveToAlbum;
  }

  public int getMaxWidth() {
    return maxWidth;
  }

  public void setMaxWidth(int maxWidth) {
    this.maxWidth = maxWidth;
  }

  public int getMaxHeight() {
    return maxHeight;
  }

  public void setMaxHeight(int maxHeight) {
    this.maxHeight = maxHeight;
  }

  public boolean isAllowEdit() {
    return allowEdit;
  }
}
