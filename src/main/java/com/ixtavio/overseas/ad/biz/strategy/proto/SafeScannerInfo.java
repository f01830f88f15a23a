/*
 * Carries two ordered lists of strings, under tags 1 and 2, as an immutable proto2 message handled
 * by the Wire library. The Builder starts with empty mutable lists, and decode appends one element
 * to them for each occurrence of a tag. build hands the lists to the constructor, which stores
 * immutable lists made by Internal.immutableCopyOf. The stored lists are never null, so equals,
 * hashCode and toString use them directly without null checks.
 */
package com.ixtavio.overseas.ad.biz.strategy.proto;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.ReverseProtoWriter;
import com.squareup.wire.Syntax;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;
import java.util.List;

import okio.ByteString;

public final class SafeScannerInfo extends Message<SafeScannerInfo, SafeScannerInfo.Builder> {
  public static final ProtoAdapter<SafeScannerInfo> ADAPTER = new ProtoAdapter_SafeScannerInfo();

  private static final long serialVersionUID = 0L;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REPEATED
  )
  public final List<String> install_channel_whitelist;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REPEATED
  )
  public final List<String> appPackageWhiteList;

  public SafeScannerInfo(List<String> install_channel_whitelist, List<String> appPackageWhiteList) {
    this(install_channel_whitelist, appPackageWhiteList, ByteString.EMPTY);
  }

  public SafeScannerInfo(List<String> install_channel_whitelist, List<String> appPackageWhiteList,
      ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    // A null list makes the constructor throw rather than store null. The field holds the list
    // returned by Internal.immutableCopyOf, not the argument, so later edits to the caller's list
    // do not reach this instance.
    this.install_channel_whitelist = Internal.immutableCopyOf("install_channel_whitelist", install_channel_whitelist);
    this.appPackageWhiteList = Internal.immutableCopyOf("appPackageWhiteList", appPackageWhiteList);
  }

  public Builder newBuilder() {
    Builder builder = new Builder();
    // Internal.copyOf gives the Builder its own mutable list, so adding to it leaves this
    // instance's lists untouched.
    builder.install_channel_whitelist = Internal.copyOf(install_channel_whitelist);
    builder.appPackageWhiteList = Internal.copyOf(appPackageWhiteList);
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof SafeScannerInfo)) return false;
    SafeScannerInfo o = (SafeScannerInfo) other;
    return unknownFields().equals(o.unknownFields())
        && install_channel_whitelist.equals(o.install_channel_whitelist)
        && appPackageWhiteList.equals(o.appPackageWhiteList);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // Lists hash by content and order, so the same strings in a different order give a different
      // hash, in line with equals.
      result = result * 37 + install_channel_whitelist.hashCode();
      result = result * 37 + appPackageWhiteList.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // Empty lists are left out, so an instance with both lists empty prints as SafeScannerInfo{}.
    if (!install_channel_whitelist.isEmpty()) builder.append(", install_channel_whitelist=").append(Internal.sanitize(install_channel_whitelist));
    if (!appPackageWhiteList.isEmpty()) builder.append(", appPackageWhiteList=").append(Internal.sanitize(appPackageWhiteList));
    return builder.replace(0, 2, "SafeScannerInfo{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<SafeScannerInfo, Builder> {
    public List<String> install_channel_whitelist;

    public List<String> appPackageWhiteList;

    public Builder() {
      // The lists start empty rather than null because decode calls add on them directly.
      install_channel_whitelist = Internal.newMutableList();
      appPackageWhiteList = Internal.newMutableList();
    }

    public Builder install_channel_whitelist(List<String> install_channel_whitelist) {
      // Rejects a null list or a null element up front. The given list itself is kept, not copied,
      // until build.
      Internal.checkElementsNotNull(install_channel_whitelist);
      this.install_channel_whitelist = install_channel_whitelist;
      return this;
    }

    public Builder appPackageWhiteList(List<String> appPackageWhiteList) {
      Internal.checkElementsNotNull(appPackageWhiteList);
      this.appPackageWhiteList = appPackageWhiteList;
      return this;
    }

    @Override
    public SafeScannerInfo build() {
      return new SafeScannerInfo(install_channel_whitelist, appPackageWhiteList, super.buildUnknownFields());
    }
  }

  public static final class ProtoAdapter_SafeScannerInfo extends ProtoAdapter<SafeScannerInfo> {
    public ProtoAdapter_SafeScannerInfo() {
      super(FieldEncoding.LENGTH_DELIMITED, SafeScannerInfo.class, "type.googleapis.com/SafeScannerInfo", Syntax.PROTO_2, null, "adstrategy.proto");
    }

    @Override
    public int encodedSize(SafeScannerInfo value) {
      // asRepeated writes each element as its own tagged, length-prefixed field, so an empty list
      // costs 0 bytes. A list of "ab" and "c" under tag 1 costs 4 + 3 = 7 bytes.
      return ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(1, value.install_channel_whitelist)
          + ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(2, value.appPackageWhiteList)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, SafeScannerInfo value) throws IOException {
      ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 1, value.install_channel_whitelist);
      ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 2, value.appPackageWhiteList);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public void encode(ReverseProtoWriter writer, SafeScannerInfo value) throws IOException {
      writer.writeBytes(value.unknownFields());
      // The reverse writer fills from the end, so tag 2 goes first here and tag 1 ends up first in
      // the output, as in the forward encode.
      ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 2, value.appPackageWhiteList);
      ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 1, value.install_channel_whitelist);
    }

    @Override
    public SafeScannerInfo decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // Each occurrence of a tag appends one string, so wire order is kept and duplicates are
          // not merged. The strings of one tag may also be interleaved with other tags in the
          // input.
          case 1: builder.install_channel_whitelist.add(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.appPackageWhiteList.add(ProtoAdapter.STRING.decode(reader)); break;
          default: {
            reader.readUnknownField(tag);
          }
        }
      }
      builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
      return builder.build();
    }

    @Override
    public SafeScannerInfo redact(SafeScannerInfo value) {
      Builder builder = value.newBuilder();
      // Both lists pass through unchanged; only the unknown bytes are dropped.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
