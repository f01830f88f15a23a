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
 * Who asks: app, SDK version and device data of an ad request.
 */
public final class RequestHeader extends Message<RequestHeader, RequestHeader.Builder> {
    private static final long serialVersionUID = 0L;

    public static final ProtoAdapter<RequestHeader> ADAPTER = new RequestHeaderAdapter();

    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.OMIT_IDENTITY, tag = 1)
    public final String appId;

    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.OMIT_IDENTITY, tag = 2)
    public final String sdkVersion;

    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.OMIT_IDENTITY, tag = 3)
    public final String brand;

    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.OMIT_IDENTITY, tag = 4)
    public final String region;

    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.OMIT_IDENTITY, tag = 5)
    public final String model;

    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.OMIT_IDENTITY, tag = 6)
    public final String osVersion;

    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.OMIT_IDENTITY, tag = 7)
    public final String language;

    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.OMIT_IDENTITY, tag = 8)
    public final String chainId;

    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.OMIT_IDENTITY, tag = 9)
    public final String reqId;

    public RequestHeader(String appId, String sdkVersion, String brand, String region, String model, String osVersion, String language, String chainId, String reqId) {
        this(appId, sdkVersion, brand, region, model, osVersion, language, chainId, reqId, ByteString.EMPTY);
    }

    public RequestHeader(String appId, String sdkVersion, String brand, String region, String model, String osVersion, String language, String chainId, String reqId, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.appId = appId;
        this.sdkVersion = sdkVersion;
        this.brand = brand;
        this.region = region;
        this.model = model;
        this.osVersion = osVersion;
        this.language = language;
        this.chainId = chainId;
        this.reqId = reqId;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.appId = appId;
        builder.sdkVersion = sdkVersion;
        builder.brand = brand;
        builder.region = region;
        builder.model = model;
        builder.osVersion = osVersion;
        builder.language = language;
        builder.chainId = chainId;
        builder.reqId = reqId;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof RequestHeader)) {
            return false;
        }
        RequestHeader o = (RequestHeader) other;
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(appId, o.appId)
                && Internal.equals(sdkVersion, o.sdkVersion)
                && Internal.equals(brand, o.brand)
                && Internal.equals(region, o.region)
                && Internal.equals(model, o.model)
                && Internal.equals(osVersion, o.osVersion)
                && Internal.equals(language, o.language)
                && Internal.equals(chainId, o.chainId)
                && Internal.equals(reqId, o.reqId);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + Objects.hashCode(appId);
            result = result * 37 + Objects.hashCode(sdkVersion);
            result = result * 37 + Objects.hashCode(brand);
            result = result * 37 + Objects.hashCode(region);
            result = result * 37 + Objects.hashCode(model);
            result = result * 37 + Objects.hashCode(osVersion);
            result = result * 37 + Objects.hashCode(language);
            result = result * 37 + Objects.hashCode(chainId);
            result = result * 37 + Objects.hashCode(reqId);
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (appId != null) builder.append(", appId=").append(Internal.sanitize(appId));
        if (sdkVersion != null) builder.append(", sdkVersion=").append(Internal.sanitize(sdkVersion));
        if (brand != null) builder.append(", brand=").append(Internal.sanitize(brand));
        if (region != null) builder.append(", region=").append(Internal.sanitize(region));
        if (model != null) builder.append(", model=").append(Internal.sanitize(model));
        if (osVersion != null) builder.append(", osVersion=").append(Internal.sanitize(osVersion));
        if (language != null) builder.append(", language=").append(Internal.sanitize(language));
        if (chainId != null) builder.append(", chainId=").append(Internal.sanitize(chainId));
        if (reqId != null) builder.append(", reqId=").append(Internal.sanitize(reqId));
        return builder.replace(0, 2, "RequestHeader{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<RequestHeader, Builder> {
        public String appId;
        public String sdkVersion;
        public String brand;
        public String region;
        public String model;
        public String osVersion;
        public String language;
        public String chainId;
        public String reqId;

        public Builder() {
            appId = "";
            sdkVersion = "";
            brand = "";
            region = "";
            model = "";
            osVersion = "";
            language = "";
            chainId = "";
            reqId = "";
        }

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder sdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        public Builder brand(String brand) {
            this.brand = brand;
            return this;
        }

        public Builder region(String region) {
            this.region = region;
            return this;
        }

        public Builder model(String model) {
            this.model = model;
            return this;
        }

        public Builder osVersion(String osVersion) {
            this.osVersion = osVersion;
            return this;
        }

        public Builder language(String language) {
            this.language = language;
            return this;
        }

        public Builder chainId(String chainId) {
            this.chainId = chainId;
            return this;
        }

        public Builder reqId(String reqId) {
            this.reqId = reqId;
            return this;
        }

        @Override
        public RequestHeader build() {
            return new RequestHeader(appId, sdkVersion, brand, region, model, osVersion, language, chainId, reqId, super.buildUnknownFields());
        }
    }

    public static final class RequestHeaderAdapter extends ProtoAdapter<RequestHeader> {
        public RequestHeaderAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, RequestHeader.class, "type.googleapis.com/overseas.RequestHeader", Syntax.PROTO_3, null, "mix_ad_response.proto");
        }

        @Override
        public int encodedSize(RequestHeader value) {
            int size = 0;
            if (!Objects.equals(value.appId, "")) size += STRING.encodedSizeWithTag(1, value.appId);
            if (!Objects.equals(value.sdkVersion, "")) size += STRING.encodedSizeWithTag(2, value.sdkVersion);
            if (!Objects.equals(value.brand, "")) size += STRING.encodedSizeWithTag(3, value.brand);
            if (!Objects.equals(value.region, "")) size += STRING.encodedSizeWithTag(4, value.region);
            if (!Objects.equals(value.model, "")) size += STRING.encodedSizeWithTag(5, value.model);
            if (!Objects.equals(value.osVersion, "")) size += STRING.encodedSizeWithTag(6, value.osVersion);
            if (!Objects.equals(value.language, "")) size += STRING.encodedSizeWithTag(7, value.language);
            if (!Objects.equals(value.chainId, "")) size += STRING.encodedSizeWithTag(8, value.chainId);
            if (!Objects.equals(value.reqId, "")) size += STRING.encodedSizeWithTag(9, value.reqId);
            size += value.unknownFields().size();
            return size;
        }

        @Override
        public void encode(ProtoWriter writer, RequestHeader value) throws IOException {
            if (!Objects.equals(value.appId, "")) STRING.encodeWithTag(writer, 1, value.appId);
            if (!Objects.equals(value.sdkVersion, "")) STRING.encodeWithTag(writer, 2, value.sdkVersion);
            if (!Objects.equals(value.brand, "")) STRING.encodeWithTag(writer, 3, value.brand);
            if (!Objects.equals(value.region, "")) STRING.encodeWithTag(writer, 4, value.region);
            if (!Objects.equals(value.model, "")) STRING.encodeWithTag(writer, 5, value.model);
            if (!Objects.equals(value.osVersion, "")) STRING.encodeWithTag(writer, 6, value.osVersion);
            if (!Objects.equals(value.language, "")) STRING.encodeWithTag(writer, 7, value.language);
            if (!Objects.equals(value.chainId, "")) STRING.encodeWithTag(writer, 8, value.chainId);
            if (!Objects.equals(value.reqId, "")) STRING.encodeWithTag(writer, 9, value.reqId);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public void encode(ReverseProtoWriter writer, RequestHeader value) throws IOException {
            writer.writeBytes(value.unknownFields());
            if (!Objects.equals(value.reqId, "")) STRING.encodeWithTag(writer, 9, value.reqId);
            if (!Objects.equals(value.chainId, "")) STRING.encodeWithTag(writer, 8, value.chainId);
            if (!Objects.equals(value.language, "")) STRING.encodeWithTag(writer, 7, value.language);
            if (!Objects.equals(value.osVersion, "")) STRING.encodeWithTag(writer, 6, value.osVersion);
            if (!Objects.equals(value.model, "")) STRING.encodeWithTag(writer, 5, value.model);
            if (!Objects.equals(value.region, "")) STRING.encodeWithTag(writer, 4, value.region);
            if (!Objects.equals(value.brand, "")) STRING.encodeWithTag(writer, 3, value.brand);
            if (!Objects.equals(value.sdkVersion, "")) STRING.encodeWithTag(writer, 2, value.sdkVersion);
            if (!Objects.equals(value.appId, "")) STRING.encodeWithTag(writer, 1, value.appId);
        }

        @Override
        public RequestHeader decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        builder.appId(STRING.decode(reader));
                        break;
                    case 2:
                        builder.sdkVersion(STRING.decode(reader));
                        break;
                    case 3:
                        builder.brand(STRING.decode(reader));
                        break;
                    case 4:
                        builder.region(STRING.decode(reader));
                        break;
                    case 5:
                        builder.model(STRING.decode(reader));
                        break;
                    case 6:
                        builder.osVersion(STRING.decode(reader));
                        break;
                    case 7:
                        builder.language(STRING.decode(reader));
                        break;
                    case 8:
                        builder.chainId(STRING.decode(reader));
                        break;
                    case 9:
                        builder.reqId(STRING.decode(reader));
                        break;
                    default:
                        reader.readUnknownField(tag);
                }
            }
            builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
            return builder.build();
        }

        @Override
        public RequestHeader redact(RequestHeader value) {
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
