package com.heytap.ad.show.gateway.overseas;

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
import java.util.Objects;

import okio.ByteString;

/**
 * One ad of a position in the gateway response: texts, materials, landing page and tracking URLs.
 */
public final class Ad extends Message<Ad, Ad.Builder> {
    private static final long serialVersionUID = 0L;

    public static final ProtoAdapter<Ad> ADAPTER = new AdAdapter();

    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.OMIT_IDENTITY, tag = 1)
    public final String id;

    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.OMIT_IDENTITY, tag = 2)
    public final String title;

    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.OMIT_IDENTITY, tag = 3)
    public final String desc;

    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.OMIT_IDENTITY, tag = 4)
    public final String btnText;

    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.OMIT_IDENTITY, tag = 5)
    public final String targetUrl;

    @WireField(adapter = "com.heytap.ad.show.gateway.overseas.MatData#ADAPTER", label = WireField.Label.REPEATED, tag = 6)
    public final List<MatData> mats;

    @WireField(adapter = "com.heytap.ad.show.gateway.overseas.TrackData#ADAPTER", label = WireField.Label.REPEATED, tag = 7)
    public final List<TrackData> tracks;

    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.OMIT_IDENTITY, tag = 8)
    public final String adSource;

    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.OMIT_IDENTITY, tag = 9)
    public final String styleCode;

    @WireField(adapter = "com.squareup.wire.ProtoAdapter#UINT32", label = WireField.Label.OMIT_IDENTITY, tag = 10)
    public final int creative;

    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.OMIT_IDENTITY, tag = 11)
    public final String advertiser;

    @WireField(adapter = "com.heytap.ad.show.gateway.overseas.AdmData#ADAPTER", label = WireField.Label.OMIT_IDENTITY, tag = 12)
    public final AdmData adm;

    @WireField(adapter = "com.squareup.wire.ProtoAdapter#UINT32", label = WireField.Label.OMIT_IDENTITY, tag = 13)
    public final int posStyle;

    public Ad(String id, String title, String desc, String btnText, String targetUrl, List<MatData> mats, List<TrackData> tracks, String adSource, String styleCode, int creative, String advertiser, AdmData adm, int posStyle) {
        this(id, title, desc, btnText, targetUrl, mats, tracks, adSource, styleCode, creative, advertiser, adm, posStyle, ByteString.EMPTY);
    }

    public Ad(String id, String title, String desc, String btnText, String targetUrl, List<MatData> mats, List<TrackData> tracks, String adSource, String styleCode, int creative, String advertiser, AdmData adm, int posStyle, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.id = id;
        this.title = title;
        this.desc = desc;
        this.btnText = btnText;
        this.targetUrl = targetUrl;
        this.mats = Internal.immutableCopyOf("mats", mats);
        this.tracks = Internal.immutableCopyOf("tracks", tracks);
        this.adSource = adSource;
        this.styleCode = styleCode;
        this.creative = creative;
        this.advertiser = advertiser;
        this.adm = adm;
        this.posStyle = posStyle;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.id = id;
        builder.title = title;
        builder.desc = desc;
        builder.btnText = btnText;
        builder.targetUrl = targetUrl;
        builder.mats = Internal.copyOf(mats);
        builder.tracks = Internal.copyOf(tracks);
        builder.adSource = adSource;
        builder.styleCode = styleCode;
        builder.creative = creative;
        builder.advertiser = advertiser;
        builder.adm = adm;
        builder.posStyle = posStyle;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Ad)) {
            return false;
        }
        Ad o = (Ad) other;
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(id, o.id)
                && Internal.equals(title, o.title)
                && Internal.equals(desc, o.desc)
                && Internal.equals(btnText, o.btnText)
                && Internal.equals(targetUrl, o.targetUrl)
                && Internal.equals(mats, o.mats)
                && Internal.equals(tracks, o.tracks)
                && Internal.equals(adSource, o.adSource)
                && Internal.equals(styleCode, o.styleCode)
                && Internal.equals(creative, o.creative)
                && Internal.equals(advertiser, o.advertiser)
                && Internal.equals(adm, o.adm)
                && Internal.equals(posStyle, o.posStyle);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + Objects.hashCode(id);
            result = result * 37 + Objects.hashCode(title);
            result = result * 37 + Objects.hashCode(desc);
            result = result * 37 + Objects.hashCode(btnText);
            result = result * 37 + Objects.hashCode(targetUrl);
            result = result * 37 + Objects.hashCode(mats);
            result = result * 37 + Objects.hashCode(tracks);
            result = result * 37 + Objects.hashCode(adSource);
            result = result * 37 + Objects.hashCode(styleCode);
            result = result * 37 + Objects.hashCode(creative);
            result = result * 37 + Objects.hashCode(advertiser);
            result = result * 37 + Objects.hashCode(adm);
            result = result * 37 + Objects.hashCode(posStyle);
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (id != null) builder.append(", id=").append(Internal.sanitize(id));
        if (title != null) builder.append(", title=").append(Internal.sanitize(title));
        if (desc != null) builder.append(", desc=").append(Internal.sanitize(desc));
        if (btnText != null) builder.append(", btnText=").append(Internal.sanitize(btnText));
        if (targetUrl != null) builder.append(", targetUrl=").append(Internal.sanitize(targetUrl));
        if (!mats.isEmpty()) builder.append(", mats=").append(mats);
        if (!tracks.isEmpty()) builder.append(", tracks=").append(tracks);
        if (adSource != null) builder.append(", adSource=").append(Internal.sanitize(adSource));
        if (styleCode != null) builder.append(", styleCode=").append(Internal.sanitize(styleCode));
        builder.append(", creative=").append(creative);
        if (advertiser != null) builder.append(", advertiser=").append(Internal.sanitize(advertiser));
        if (adm != null) builder.append(", adm=").append(adm);
        builder.append(", posStyle=").append(posStyle);
        return builder.replace(0, 2, "Ad{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<Ad, Builder> {
        public String id;
        public String title;
        public String desc;
        public String btnText;
        public String targetUrl;
        public List<MatData> mats;
        public List<TrackData> tracks;
        public String adSource;
        public String styleCode;
        public int creative;
        public String advertiser;
        public AdmData adm;
        public int posStyle;

        public Builder() {
            id = "";
            title = "";
            desc = "";
            btnText = "";
            targetUrl = "";
            mats = Internal.newMutableList();
            tracks = Internal.newMutableList();
            adSource = "";
            styleCode = "";
            creative = 0;
            advertiser = "";
            posStyle = 0;
        }

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder desc(String desc) {
            this.desc = desc;
            return this;
        }

        public Builder btnText(String btnText) {
            this.btnText = btnText;
            return this;
        }

        public Builder targetUrl(String targetUrl) {
            this.targetUrl = targetUrl;
            return this;
        }

        public Builder mats(List<MatData> mats) {
            Internal.checkElementsNotNull(mats);
            this.mats = mats;
            return this;
        }

        public Builder tracks(List<TrackData> tracks) {
            Internal.checkElementsNotNull(tracks);
            this.tracks = tracks;
            return this;
        }

        public Builder adSource(String adSource) {
            this.adSource = adSource;
            return this;
        }

        public Builder styleCode(String styleCode) {
            this.styleCode = styleCode;
            return this;
        }

        public Builder creative(int creative) {
            this.creative = creative;
            return this;
        }

        public Builder advertiser(String advertiser) {
            this.advertiser = advertiser;
            return this;
        }

        public Builder adm(AdmData adm) {
            this.adm = adm;
            return this;
        }

        public Builder posStyle(int posStyle) {
            this.posStyle = posStyle;
            return this;
        }

        @Override
        public Ad build() {
            return new Ad(id, title, desc, btnText, targetUrl, mats, tracks, adSource, styleCode, creative, advertiser, adm, posStyle, super.buildUnknownFields());
        }
    }

    public static final class AdAdapter extends ProtoAdapter<Ad> {
        public AdAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, Ad.class, "type.googleapis.com/overseas.Ad", Syntax.PROTO_3, null, "mix_ad_response.proto");
        }

        @Override
        public int encodedSize(Ad value) {
            int size = 0;
            if (!Objects.equals(value.id, "")) size += STRING.encodedSizeWithTag(1, value.id);
            if (!Objects.equals(value.title, "")) size += STRING.encodedSizeWithTag(2, value.title);
            if (!Objects.equals(value.desc, "")) size += STRING.encodedSizeWithTag(3, value.desc);
            if (!Objects.equals(value.btnText, "")) size += STRING.encodedSizeWithTag(4, value.btnText);
            if (!Objects.equals(value.targetUrl, "")) size += STRING.encodedSizeWithTag(5, value.targetUrl);
            size += MatData.ADAPTER.asRepeated().encodedSizeWithTag(6, value.mats);
            size += TrackData.ADAPTER.asRepeated().encodedSizeWithTag(7, value.tracks);
            if (!Objects.equals(value.adSource, "")) size += STRING.encodedSizeWithTag(8, value.adSource);
            if (!Objects.equals(value.styleCode, "")) size += STRING.encodedSizeWithTag(9, value.styleCode);
            if (!Objects.equals(value.creative, 0)) size += UINT32.encodedSizeWithTag(10, value.creative);
            if (!Objects.equals(value.advertiser, "")) size += STRING.encodedSizeWithTag(11, value.advertiser);
            if (value.adm != null) size += AdmData.ADAPTER.encodedSizeWithTag(12, value.adm);
            if (!Objects.equals(value.posStyle, 0)) size += UINT32.encodedSizeWithTag(13, value.posStyle);
            size += value.unknownFields().size();
            return size;
        }

        @Override
        public void encode(ProtoWriter writer, Ad value) throws IOException {
            if (!Objects.equals(value.id, "")) STRING.encodeWithTag(writer, 1, value.id);
            if (!Objects.equals(value.title, "")) STRING.encodeWithTag(writer, 2, value.title);
            if (!Objects.equals(value.desc, "")) STRING.encodeWithTag(writer, 3, value.desc);
            if (!Objects.equals(value.btnText, "")) STRING.encodeWithTag(writer, 4, value.btnText);
            if (!Objects.equals(value.targetUrl, "")) STRING.encodeWithTag(writer, 5, value.targetUrl);
            MatData.ADAPTER.asRepeated().encodeWithTag(writer, 6, value.mats);
            TrackData.ADAPTER.asRepeated().encodeWithTag(writer, 7, value.tracks);
            if (!Objects.equals(value.adSource, "")) STRING.encodeWithTag(writer, 8, value.adSource);
            if (!Objects.equals(value.styleCode, "")) STRING.encodeWithTag(writer, 9, value.styleCode);
            if (!Objects.equals(value.creative, 0)) UINT32.encodeWithTag(writer, 10, value.creative);
            if (!Objects.equals(value.advertiser, "")) STRING.encodeWithTag(writer, 11, value.advertiser);
            if (value.adm != null) AdmData.ADAPTER.encodeWithTag(writer, 12, value.adm);
            if (!Objects.equals(value.posStyle, 0)) UINT32.encodeWithTag(writer, 13, value.posStyle);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public void encode(ReverseProtoWriter writer, Ad value) throws IOException {
            writer.writeBytes(value.unknownFields());
            if (!Objects.equals(value.posStyle, 0)) UINT32.encodeWithTag(writer, 13, value.posStyle);
            if (value.adm != null) AdmData.ADAPTER.encodeWithTag(writer, 12, value.adm);
            if (!Objects.equals(value.advertiser, "")) STRING.encodeWithTag(writer, 11, value.advertiser);
            if (!Objects.equals(value.creative, 0)) UINT32.encodeWithTag(writer, 10, value.creative);
            if (!Objects.equals(value.styleCode, "")) STRING.encodeWithTag(writer, 9, value.styleCode);
            if (!Objects.equals(value.adSource, "")) STRING.encodeWithTag(writer, 8, value.adSource);
            TrackData.ADAPTER.asRepeated().encodeWithTag(writer, 7, value.tracks);
            MatData.ADAPTER.asRepeated().encodeWithTag(writer, 6, value.mats);
            if (!Objects.equals(value.targetUrl, "")) STRING.encodeWithTag(writer, 5, value.targetUrl);
            if (!Objects.equals(value.btnText, "")) STRING.encodeWithTag(writer, 4, value.btnText);
            if (!Objects.equals(value.desc, "")) STRING.encodeWithTag(writer, 3, value.desc);
            if (!Objects.equals(value.title, "")) STRING.encodeWithTag(writer, 2, value.title);
            if (!Objects.equals(value.id, "")) STRING.encodeWithTag(writer, 1, value.id);
        }

        @Override
        public Ad decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        builder.id(STRING.decode(reader));
                        break;
                    case 2:
                        builder.title(STRING.decode(reader));
                        break;
                    case 3:
                        builder.desc(STRING.decode(reader));
                        break;
                    case 4:
                        builder.btnText(STRING.decode(reader));
                        break;
                    case 5:
                        builder.targetUrl(STRING.decode(reader));
                        break;
                    case 6:
                        builder.mats.add(MatData.ADAPTER.decode(reader));
                        break;
                    case 7:
                        builder.tracks.add(TrackData.ADAPTER.decode(reader));
                        break;
                    case 8:
                        builder.adSource(STRING.decode(reader));
                        break;
                    case 9:
                        builder.styleCode(STRING.decode(reader));
                        break;
                    case 10:
                        builder.creative(UINT32.decode(reader));
                        break;
                    case 11:
                        builder.advertiser(STRING.decode(reader));
                        break;
                    case 12:
                        builder.adm(AdmData.ADAPTER.decode(reader));
                        break;
                    case 13:
                        builder.posStyle(UINT32.decode(reader));
                        break;
                    default:
                        reader.readUnknownField(tag);
                }
            }
            builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
            return builder.build();
        }

        @Override
        public Ad redact(Ad value) {
            Builder builder = value.newBuilder();
            Internal.redactElements(builder.mats, MatData.ADAPTER);
            Internal.redactElements(builder.tracks, TrackData.ADAPTER);
            if (builder.adm != null) builder.adm = AdmData.ADAPTER.redact(builder.adm);
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
