/*
 * Holds two mutable strings, content and position, through plain getters and setters; both stay
 * null until set, and nothing checks their values.
 */
package com.velvatra.common.base;

public final class ContentEntity {
  private String content;

  private String position;

  public final String getContent() {
    return this.content;
  }

  public final String getPosition() {
    return this.position;
  }

  public final void setContent(String content) {
    this.content = content;
  }

  public final void setPosition(String position) {
    this.position = position;
  }
}
