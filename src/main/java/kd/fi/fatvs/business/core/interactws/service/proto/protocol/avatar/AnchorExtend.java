/*
 * Holds the protobuf message protocol.AnchorExtend, made of two float fields and eight int32
 * fields, and converts it to and from the protobuf wire format. Values come in through the nested
 * Builder, whose setters fill its own copies of the fields and whose buildPartial copies them into
 * a new instance, or through PARSER, which runs the private stream constructor tag by tag. writeTo
 * and getSerializedSize emit only non-zero fields, in field-number order, followed by unknown
 * fields kept from parsing. Size and hash are cached per instance, and the shared
 * DEFAULT_INSTANCE, with every field zero, seeds newBuilder.
 */
package kd.fi.fatvs.business.core.interactws.service.proto.protocol.avatar;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Protobuf type {@code protocol.AnchorExtend}
 */
public final class AnchorExtend extends
        com.google.protobuf.GeneratedMessageV3 implements
        AnchorExtendOrBuilder {
    private static final long serialVersionUID = 0L;

    // Use AnchorExtend.newBuilder() to construct.
    private AnchorExtend(com.google.protobuf.GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Leaves every field at its Java default of zero. It backs DEFAULT_INSTANCE and newInstance,
     * and the parsing constructor starts from it.
     */
    private AnchorExtend() {
    }

    @Override
    protected Object newInstance(
            UnusedPrivateParameter unused) {
        return new AnchorExtend();
    }

    /**
     * Returns the set filled while parsing, or the one taken from the builder, which writeTo,
     * getSerializedSize, equals and hashCode all include.
     */
    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    /**
     * Reads fields until the end of input. Each tag is (field number << 3) | wire type, and
     * readTag returns 0 at the end. A field that appears more than once keeps its last value,
     * because each case simply overwrites it.
     */
    private AnchorExtend(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        // The null check on the registry runs before any byte is read, so the NullPointerException
        // leaves the input stream untouched.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        // Gathers every field this switch does not recognise, so a message from a newer sender
        // keeps those fields when it is written out again.
        com.google.protobuf.UnknownFieldSet.Builder unknownFields =
                com.google.protobuf.UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    // 13 = (1 << 3) | 5: field 1 sent with the 4-byte fixed wire type, which is
                    // what readFloat consumes.
                    case 13: {

                        anchorHeightPct_ = input.readFloat();
                        break;
                    }
                    // 21 = (2 << 3) | 5: field 2, the second 4-byte float.
                    case 21: {

                        anchorCutPct_ = input.readFloat();
                        break;
                    }
                    // 24 = (3 << 3) | 0: field 3 as a varint. For example, the bytes 0x18 0x96
                    // 0x01 set anchorXLocation_ to 150, since 0x16 + (1 << 7) = 22 + 128 = 150.
                    case 24: {

                        anchorXLocation_ = input.readInt32();
                        break;
                    }
                    // The remaining cases follow the same rule, (n << 3) | 0 for fields 4 to 10,
                    // giving tags 32, 40, 48, 56, 64, 72 and 80, each read as a varint int32.
                    case 32: {

                        anchorYLocation_ = input.readInt32();
                        break;
                    }
                    case 40: {

                        anchorMaskLeft_ = input.readInt32();
                        break;
                    }
                    case 48: {

                        anchorMaskTop_ = input.readInt32();
                        break;
                    }
                    case 56: {

                        anchorMaskRight_ = input.readInt32();
                        break;
                    }
                    case 64: {

                        anchorMaskBottom_ = input.readInt32();
                        break;
                    }
                    case 72: {

                        anchorEngineWidth_ = input.readInt32();
                        break;
                    }
                    case 80: {

                        anchorEngineHeight_ = input.readInt32();
                        break;
                    }
                    // Any other tag lands here. That includes a known field number sent with an
                    // unexpected wire type, such as tag 8 for field 1 as a varint, which is stored
                    // as an unknown field and not as anchorHeightPct_. parseUnknownField returns
                    // false for an end-group tag, which ends the loop.
                    default: {
                        if (!parseUnknownField(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Each failure is rethrown as InvalidProtocolBufferException carrying this partly
            // filled instance, so Builder.mergeFrom(CodedInputStream) can still merge the fields
            // read before the error.
            throw e.setUnfinishedMessage(this);
        } catch (com.google.protobuf.UninitializedMessageException e) {
            throw e.asInvalidProtocolBufferException().setUnfinishedMessage(this);
        } catch (IOException e) {
            throw new InvalidProtocolBufferException(
                    e).setUnfinishedMessage(this);
        } finally {
            // Runs on success and on failure alike, so even an unfinished message carries the
            // unknown fields gathered up to that point.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    public static final Descriptors.Descriptor
    getDescriptor() {
        // The descriptor lives in AvatarProto and is shared by the message, the Builder and
        // hashCode, which mixes its hash into every result.
        return AvatarProto.internal_static_protocol_AnchorExtend_descriptor;
    }

    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        // The reflective getField and setField paths use this table, bound lazily to this class
        // and its Builder on first use.
        return AvatarProto.internal_static_protocol_AnchorExtend_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        AnchorExtend.class, AnchorExtend.Builder.class);
    }

    /**
     * These numbers are used here only by hashCode. The parser's case labels and writeTo use
     * literal numbers, so renumbering a field means changing all three places together, or the
     * wire format and the hash will disagree.
     */
    public static final int ANCHORHEIGHTPCT_FIELD_NUMBER = 1;
    /**
     * Each float field treats 0.0f as unset on the wire, and each int field treats 0 the same way,
     * so a sender cannot tell an explicit zero from a missing field.
     */
    private float anchorHeightPct_;

    /**
     * <code>float anchorHeightPct = 1;</code>
     *
     * @return The anchorHeightPct.
     */
    @Override
    public float getAnchorHeightPct() {
        return anchorHeightPct_;
    }

    public static final int ANCHORCUTPCT_FIELD_NUMBER = 2;
    private float anchorCutPct_;

    /**
     * <code>float anchorCutPct = 2;</code>
     *
     * @return The anchorCutPct.
     */
    @Override
    public float getAnchorCutPct() {
        return anchorCutPct_;
    }

    public static final int ANCHORXLOCATION_FIELD_NUMBER = 3;
    private int anchorXLocation_;

    /**
     * <code>int32 anchorXLocation = 3;</code>
     *
     * @return The anchorXLocation.
     */
    @Override
    public int getAnchorXLocation() {
        return anchorXLocation_;
    }

    public static final int ANCHORYLOCATION_FIELD_NUMBER = 4;
    private int anchorYLocation_;

    /**
     * <code>int32 anchorYLocation = 4;</code>
     *
     * @return The anchorYLocation.
     */
    @Override
    public int getAnchorYLocation() {
        return anchorYLocation_;
    }

    public static final int ANCHORMASKLEFT_FIELD_NUMBER = 5;
    private int anchorMaskLeft_;

    /**
     * <code>int32 anchorMaskLeft = 5;</code>
     *
     * @return The anchorMaskLeft.
     */
    @Override
    public int getAnchorMaskLeft() {
        return anchorMaskLeft_;
    }

    public static final int ANCHORMASKTOP_FIELD_NUMBER = 6;
    private int anchorMaskTop_;

    /**
     * <code>int32 anchorMaskTop = 6;</code>
     *
     * @return The anchorMaskTop.
     */
    @Override
    public int getAnchorMaskTop() {
        return anchorMaskTop_;
    }

    public static final int ANCHORMASKRIGHT_FIELD_NUMBER = 7;
    private int anchorMaskRight_;

    /**
     * <code>int32 anchorMaskRight = 7;</code>
     *
     * @return The anchorMaskRight.
     */
    @Override
    public int getAnchorMaskRight() {
        return anchorMaskRight_;
    }

    public static final int ANCHORMASKBOTTOM_FIELD_NUMBER = 8;
    private int anchorMaskBottom_;

    /**
     * <code>int32 anchorMaskBottom = 8;</code>
     *
     * @return The anchorMaskBottom.
     */
    @Override
    public int getAnchorMaskBottom() {
        return anchorMaskBottom_;
    }

    public static final int ANCHORENGINEWIDTH_FIELD_NUMBER = 9;
    private int anchorEngineWidth_;

    /**
     * <code>int32 anchorEngineWidth = 9;</code>
     *
     * @return The anchorEngineWidth.
     */
    @Override
    public int getAnchorEngineWidth() {
        return anchorEngineWidth_;
    }

    public static final int ANCHORENGINEHEIGHT_FIELD_NUMBER = 10;
    private int anchorEngineHeight_;

    /**
     * <code>int32 anchorEngineHeight = 10;</code>
     *
     * @return The anchorEngineHeight.
     */
    @Override
    public int getAnchorEngineHeight() {
        return anchorEngineHeight_;
    }

    /**
     * Starts at -1, meaning not yet checked. Nothing in this class ever stores 0, so the first
     * call caches 1.
     */
    private byte memoizedIsInitialized = -1;

    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) {
            return true;
        }
        if (isInitialized == 0) {
            return false;
        }

        // The message has no required fields, so the first check always succeeds and caches the
        // answer for later calls.
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // Floats are tested by their raw bits, so -0.0f, whose bits are 0x80000000, is written,
        // while +0.0f is skipped. A NaN value is always written.
        if (Float.floatToRawIntBits(anchorHeightPct_) != 0) {
            output.writeFloat(1, anchorHeightPct_);
        }
        if (Float.floatToRawIntBits(anchorCutPct_) != 0) {
            output.writeFloat(2, anchorCutPct_);
        }
        // A negative int32 is sign-extended to 64 bits, so a value of -1 costs the tag byte 0x18
        // plus a 10-byte varint.
        if (anchorXLocation_ != 0) {
            output.writeInt32(3, anchorXLocation_);
        }
        if (anchorYLocation_ != 0) {
            output.writeInt32(4, anchorYLocation_);
        }
        if (anchorMaskLeft_ != 0) {
            output.writeInt32(5, anchorMaskLeft_);
        }
        if (anchorMaskTop_ != 0) {
            output.writeInt32(6, anchorMaskTop_);
        }
        if (anchorMaskRight_ != 0) {
            output.writeInt32(7, anchorMaskRight_);
        }
        if (anchorMaskBottom_ != 0) {
            output.writeInt32(8, anchorMaskBottom_);
        }
        if (anchorEngineWidth_ != 0) {
            output.writeInt32(9, anchorEngineWidth_);
        }
        if (anchorEngineHeight_ != 0) {
            output.writeInt32(10, anchorEngineHeight_);
        }
        // Unknown fields go after all known ones, whatever their field numbers, so re-serialised
        // bytes can be ordered differently from the bytes originally parsed.
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize holds -1 until the first call. The cache stays valid because the fields do
        // not change once buildPartial has returned the instance.
        int size = memoizedSize;
        if (size != -1) {
            return size;
        }

        size = 0;
        // Each test must match the one in writeTo exactly, or length prefixes written from this
        // size would not match the bytes written. For example, anchorHeightPct_ = 0.5f counts 1
        // tag byte plus 4 bytes, and anchorXLocation_ = 150 counts 1 plus 2, for a total of 8 with
        // no unknown fields.
        if (Float.floatToRawIntBits(anchorHeightPct_) != 0) {
            size += CodedOutputStream
                    .computeFloatSize(1, anchorHeightPct_);
        }
        if (Float.floatToRawIntBits(anchorCutPct_) != 0) {
            size += CodedOutputStream
                    .computeFloatSize(2, anchorCutPct_);
        }
        if (anchorXLocation_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(3, anchorXLocation_);
        }
        if (anchorYLocation_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(4, anchorYLocation_);
        }
        if (anchorMaskLeft_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(5, anchorMaskLeft_);
        }
        if (anchorMaskTop_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(6, anchorMaskTop_);
        }
        if (anchorMaskRight_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(7, anchorMaskRight_);
        }
        if (anchorMaskBottom_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(8, anchorMaskBottom_);
        }
        if (anchorEngineWidth_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(9, anchorEngineWidth_);
        }
        if (anchorEngineHeight_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(10, anchorEngineHeight_);
        }
        // Unknown fields add their own encoded size, so parsed messages carrying extra fields are
        // larger than their known fields alone.
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(final Object obj) {
        // A different object type falls through to the base class comparison. For two AnchorExtend
        // instances, every field and the unknown fields must match.
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AnchorExtend)) {
            return super.equals(obj);
        }
        AnchorExtend other = (AnchorExtend) obj;

        // floatToIntBits folds every NaN to one bit pattern, so two NaN values compare equal,
        // while 0.0f and -0.0f compare unequal, unlike the == operator.
        if (Float.floatToIntBits(getAnchorHeightPct())
                != Float.floatToIntBits(
                other.getAnchorHeightPct())) {
            return false;
        }
        if (Float.floatToIntBits(getAnchorCutPct())
                != Float.floatToIntBits(
                other.getAnchorCutPct())) {
            return false;
        }
        if (getAnchorXLocation()
                != other.getAnchorXLocation()) {
            return false;
        }
        if (getAnchorYLocation()
                != other.getAnchorYLocation()) {
            return false;
        }
        if (getAnchorMaskLeft()
                != other.getAnchorMaskLeft()) {
            return false;
        }
        if (getAnchorMaskTop()
                != other.getAnchorMaskTop()) {
            return false;
        }
        if (getAnchorMaskRight()
                != other.getAnchorMaskRight()) {
            return false;
        }
        if (getAnchorMaskBottom()
                != other.getAnchorMaskBottom()) {
            return false;
        }
        if (getAnchorEngineWidth()
                != other.getAnchorEngineWidth()) {
            return false;
        }
        if (getAnchorEngineHeight()
                != other.getAnchorEngineHeight()) {
            return false;
        }
        // The unknown fields are compared too, so a parsed message with an extra field differs
        // from a built one whose known fields are identical.
        if (!unknownFields.equals(other.unknownFields)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // memoizedHashCode of 0 means not yet computed, so a message whose hash actually comes out
        // as 0 is recomputed on every call, with the same result.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        // Mixes the descriptor, then each field number followed by its value, using the same float
        // bit rule as equals, so messages that are equal always hash alike.
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + ANCHORHEIGHTPCT_FIELD_NUMBER;
        hash = (53 * hash) + Float.floatToIntBits(
                getAnchorHeightPct());
        hash = (37 * hash) + ANCHORCUTPCT_FIELD_NUMBER;
        hash = (53 * hash) + Float.floatToIntBits(
                getAnchorCutPct());
        hash = (37 * hash) + ANCHORXLOCATION_FIELD_NUMBER;
        hash = (53 * hash) + getAnchorXLocation();
        hash = (37 * hash) + ANCHORYLOCATION_FIELD_NUMBER;
        hash = (53 * hash) + getAnchorYLocation();
        hash = (37 * hash) + ANCHORMASKLEFT_FIELD_NUMBER;
        hash = (53 * hash) + getAnchorMaskLeft();
        hash = (37 * hash) + ANCHORMASKTOP_FIELD_NUMBER;
        hash = (53 * hash) + getAnchorMaskTop();
        hash = (37 * hash) + ANCHORMASKRIGHT_FIELD_NUMBER;
        hash = (53 * hash) + getAnchorMaskRight();
        hash = (37 * hash) + ANCHORMASKBOTTOM_FIELD_NUMBER;
        hash = (53 * hash) + getAnchorMaskBottom();
        hash = (37 * hash) + ANCHORENGINEWIDTH_FIELD_NUMBER;
        hash = (53 * hash) + getAnchorEngineWidth();
        hash = (37 * hash) + ANCHORENGINEHEIGHT_FIELD_NUMBER;
        hash = (53 * hash) + getAnchorEngineHeight();
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    /**
     * Each byte-based overload hands the whole buffer to PARSER, which runs the parsing
     * constructor and throws InvalidProtocolBufferException on malformed data.
     */
    public static AnchorExtend parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static AnchorExtend parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static AnchorExtend parseFrom(ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static AnchorExtend parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static AnchorExtend parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static AnchorExtend parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * Reads until the end of the stream, so the stream must hold exactly one message.
     * parseWithIOException lets an IOException from the stream itself reach the caller unwrapped.
     */
    public static AnchorExtend parseFrom(InputStream input)
            throws IOException {
        return com.google.protobuf.GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static AnchorExtend parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return com.google.protobuf.GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix and then exactly that many bytes, so several messages can
     * follow one another on one stream. It returns null when the stream is already at its end.
     */
    public static AnchorExtend parseDelimitedFrom(InputStream input)
            throws IOException {
        return com.google.protobuf.GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static AnchorExtend parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return com.google.protobuf.GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads from a CodedInputStream the caller already holds, continuing from its current
     * position.
     */
    public static AnchorExtend parseFrom(
            CodedInputStream input)
            throws IOException {
        return com.google.protobuf.GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static AnchorExtend parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return com.google.protobuf.GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    /**
     * DEFAULT_INSTANCE.toBuilder() takes its short path and returns an empty Builder with every
     * field zero.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(AnchorExtend prototype) {
        // Copies only the non-zero fields and the unknown fields of the prototype. Its zero fields
        // match the empty builder already, so the result has the same content as the prototype.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public Builder toBuilder() {
        // The default instance has nothing to copy, so it skips mergeFrom. Any other instance is
        // copied into a new builder, and the message itself is left unchanged.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
        // Used when this message is edited inside another builder: the parent is passed to the
        // base class, so onChanged calls in the setters reach it.
        Builder builder = new Builder(parent);
        return builder;
    }

    /**
     * Protobuf type {@code protocol.AnchorExtend}
     */
    public static final class Builder extends
            com.google.protobuf.GeneratedMessageV3.Builder<Builder> implements
            AnchorExtendOrBuilder {
        /**
         * Mutable counterpart of the message, with its own copy of each field starting at zero.
         * The setters and clear methods change those copies and call onChanged, and buildPartial
         * snapshots them into a new message.
         */
        public static final Descriptors.Descriptor
        getDescriptor() {
            return AvatarProto.internal_static_protocol_AnchorExtend_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return AvatarProto.internal_static_protocol_AnchorExtend_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            AnchorExtend.class, Builder.class);
        }

        /**
         * The constructors are private. Callers get a builder through newBuilder, toBuilder or
         * newBuilderForType.
         */
        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(
                BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        /**
         * All fields are scalars, so there are no nested field builders to create here.
         */
        private void maybeForceBuilderInitialization() {
            if (AnchorExtend.alwaysUseFieldBuilders) {
            }
        }

        @Override
        public Builder clear() {
            // The base class state is reset first, then every field returns to zero, so a reused
            // builder starts again from the default content.
            super.clear();
            anchorHeightPct_ = 0F;

            anchorCutPct_ = 0F;

            anchorXLocation_ = 0;

            anchorYLocation_ = 0;

            anchorMaskLeft_ = 0;

            anchorMaskTop_ = 0;

            anchorMaskRight_ = 0;

            anchorMaskBottom_ = 0;

            anchorEngineWidth_ = 0;

            anchorEngineHeight_ = 0;

            return this;
        }

        @Override
        public Descriptors.Descriptor getDescriptorForType() {
            return AvatarProto.internal_static_protocol_AnchorExtend_descriptor;
        }

        @Override
        public AnchorExtend getDefaultInstanceForType() {
            return AnchorExtend.getDefaultInstance();
        }

        @Override
        public AnchorExtend build() {
            // The message has no required fields, so result.isInitialized() is true and build
            // returns the same thing as buildPartial.
            kd.fi.fatvs.business.core.interactws.service.proto.protocol.avatar.AnchorExtend result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public AnchorExtend buildPartial() {
            // Primitive values are copied, so changing the builder after this call does not affect
            // the returned message, and the builder can go on being used.
            kd.fi.fatvs.business.core.interactws.service.proto.protocol.avatar.AnchorExtend result = new kd.fi.fatvs.business.core.interactws.service.proto.protocol.avatar.AnchorExtend(this);
            result.anchorHeightPct_ = anchorHeightPct_;
            result.anchorCutPct_ = anchorCutPct_;
            result.anchorXLocation_ = anchorXLocation_;
            result.anchorYLocation_ = anchorYLocation_;
            result.anchorMaskLeft_ = anchorMaskLeft_;
            result.anchorMaskTop_ = anchorMaskTop_;
            result.anchorMaskRight_ = anchorMaskRight_;
            result.anchorMaskBottom_ = anchorMaskBottom_;
            result.anchorEngineWidth_ = anchorEngineWidth_;
            result.anchorEngineHeight_ = anchorEngineHeight_;
            onBuilt();
            return result;
        }

        @Override
        public Builder clone() {
            // The base clone gives a separate builder, so later setters on either builder do not
            // affect the other.
            return super.clone();
        }

        @Override
        public Builder setField(
                Descriptors.FieldDescriptor field,
                Object value) {
            // These reflective methods reach the fields through the accessor table by descriptor.
            // This message has no oneofs and no repeated fields.
            return super.setField(field, value);
        }

        @Override
        public Builder clearField(
                Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }

        @Override
        public Builder clearOneof(
                Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }

        @Override
        public Builder setRepeatedField(
                Descriptors.FieldDescriptor field,
                int index, Object value) {
            return super.setRepeatedField(field, index, value);
        }

        @Override
        public Builder addRepeatedField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return super.addRepeatedField(field, value);
        }

        @Override
        public Builder mergeFrom(Message other) {
            // Another AnchorExtend takes the typed merge below. Any other message goes to the base
            // merge, which works field by field by descriptor.
            if (other instanceof kd.fi.fatvs.business.core.interactws.service.proto.protocol.avatar.AnchorExtend) {
                return mergeFrom((kd.fi.fatvs.business.core.interactws.service.proto.protocol.avatar.AnchorExtend) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(kd.fi.fatvs.business.core.interactws.service.proto.protocol.avatar.AnchorExtend other) {
            // The default instance has nothing non-zero to copy, so the method returns early
            // without calling onChanged.
            if (other == kd.fi.fatvs.business.core.interactws.service.proto.protocol.avatar.AnchorExtend.getDefaultInstance()) {
                return this;
            }
            // Only non-zero fields of other overwrite this builder, so merging can never reset a
            // field to zero; use the clear methods for that. For example, a builder with X=5 and
            // Y=7 merged with X=0 and Y=9 ends with X=5 and Y=9. A value of -0.0f compares equal
            // to 0F here and is not copied.
            if (other.getAnchorHeightPct() != 0F) {
                setAnchorHeightPct(other.getAnchorHeightPct());
            }
            if (other.getAnchorCutPct() != 0F) {
                setAnchorCutPct(other.getAnchorCutPct());
            }
            if (other.getAnchorXLocation() != 0) {
                setAnchorXLocation(other.getAnchorXLocation());
            }
            if (other.getAnchorYLocation() != 0) {
                setAnchorYLocation(other.getAnchorYLocation());
            }
            if (other.getAnchorMaskLeft() != 0) {
                setAnchorMaskLeft(other.getAnchorMaskLeft());
            }
            if (other.getAnchorMaskTop() != 0) {
                setAnchorMaskTop(other.getAnchorMaskTop());
            }
            if (other.getAnchorMaskRight() != 0) {
                setAnchorMaskRight(other.getAnchorMaskRight());
            }
            if (other.getAnchorMaskBottom() != 0) {
                setAnchorMaskBottom(other.getAnchorMaskBottom());
            }
            if (other.getAnchorEngineWidth() != 0) {
                setAnchorEngineWidth(other.getAnchorEngineWidth());
            }
            if (other.getAnchorEngineHeight() != 0) {
                setAnchorEngineHeight(other.getAnchorEngineHeight());
            }
            // Unknown fields from both sides are combined and not replaced, then the parent, if
            // any, is notified once.
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            // No required fields exist, so any builder state can be built.
            return true;
        }

        @Override
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            kd.fi.fatvs.business.core.interactws.service.proto.protocol.avatar.AnchorExtend parsedMessage = null;
            try {
                // Parses one complete message from the stream, then merges it in the finally
                // block, using the same non-zero rule as the typed mergeFrom.
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // On a parse error the partly read message is still merged before the exception
                // leaves, so this builder keeps the fields read before the failure.
                // unwrapIOException rethrows an underlying stream IOException as it was.
                parsedMessage = (kd.fi.fatvs.business.core.interactws.service.proto.protocol.avatar.AnchorExtend) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        /**
         * The builder's copies of the fields start at zero and are read only by buildPartial, the
         * getters and the reflective accessors.
         */
        private float anchorHeightPct_;

        /**
         * <code>float anchorHeightPct = 1;</code>
         *
         * @return The anchorHeightPct.
         */
        @Override
        public float getAnchorHeightPct() {
            return anchorHeightPct_;
        }

        /**
         * <code>float anchorHeightPct = 1;</code>
         *
         * @param value The anchorHeightPct to set.
         * @return This builder for chaining.
         */
        public Builder setAnchorHeightPct(float value) {

            // Any float is accepted, including NaN and negative values; no range is checked here.
            // onChanged notifies a parent builder, if one is attached.
            anchorHeightPct_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>float anchorHeightPct = 1;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearAnchorHeightPct() {

            // Zero is the wire default, so after this call writeTo omits field 1 entirely.
            anchorHeightPct_ = 0F;
            onChanged();
            return this;
        }

        private float anchorCutPct_;

        /**
         * <code>float anchorCutPct = 2;</code>
         *
         * @return The anchorCutPct.
         */
        @Override
        public float getAnchorCutPct() {
            return anchorCutPct_;
        }

        /**
         * <code>float anchorCutPct = 2;</code>
         *
         * @param value The anchorCutPct to set.
         * @return This builder for chaining.
         */
        public Builder setAnchorCutPct(float value) {

            // No range check is made, the same as for anchorHeightPct_. A value of -0.0f set here
            // is later written by writeTo but skipped by a typed mergeFrom.
            anchorCutPct_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>float anchorCutPct = 2;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearAnchorCutPct() {

            anchorCutPct_ = 0F;
            onChanged();
            return this;
        }

        private int anchorXLocation_;

        /**
         * <code>int32 anchorXLocation = 3;</code>
         *
         * @return The anchorXLocation.
         */
        @Override
        public int getAnchorXLocation() {
            return anchorXLocation_;
        }

        /**
         * <code>int32 anchorXLocation = 3;</code>
         *
         * @param value The anchorXLocation to set.
         * @return This builder for chaining.
         */
        public Builder setAnchorXLocation(int value) {

            // Any int is accepted. Negative values are valid but take 10 bytes each on the wire,
            // as writeTo shows.
            anchorXLocation_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>int32 anchorXLocation = 3;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearAnchorXLocation() {

            // Resetting to 0 drops field 3 from the output; it does not send an explicit zero.
            anchorXLocation_ = 0;
            onChanged();
            return this;
        }

        private int anchorYLocation_;

        /**
         * <code>int32 anchorYLocation = 4;</code>
         *
         * @return The anchorYLocation.
         */
        @Override
        public int getAnchorYLocation() {
            return anchorYLocation_;
        }

        /**
         * <code>int32 anchorYLocation = 4;</code>
         *
         * @param value The anchorYLocation to set.
         * @return This builder for chaining.
         */
        public Builder setAnchorYLocation(int value) {

            anchorYLocation_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>int32 anchorYLocation = 4;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearAnchorYLocation() {

            anchorYLocation_ = 0;
            onChanged();
            return this;
        }

        private int anchorMaskLeft_;

        /**
         * <code>int32 anchorMaskLeft = 5;</code>
         *
         * @return The anchorMaskLeft.
         */
        @Override
        public int getAnchorMaskLeft() {
            return anchorMaskLeft_;
        }

        /**
         * <code>int32 anchorMaskLeft = 5;</code>
         *
         * @param value The anchorMaskLeft to set.
         * @return This builder for chaining.
         */
        public Builder setAnchorMaskLeft(int value) {

            // The mask setters, like the others, check neither the value nor its relation to the
            // other mask fields.
            anchorMaskLeft_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>int32 anchorMaskLeft = 5;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearAnchorMaskLeft() {

            anchorMaskLeft_ = 0;
            onChanged();
            return this;
        }

        private int anchorMaskTop_;

        /**
         * <code>int32 anchorMaskTop = 6;</code>
         *
         * @return The anchorMaskTop.
         */
        @Override
        public int getAnchorMaskTop() {
            return anchorMaskTop_;
        }

        /**
         * <code>int32 anchorMaskTop = 6;</code>
         *
         * @param value The anchorMaskTop to set.
         * @return This builder for chaining.
         */
        public Builder setAnchorMaskTop(int value) {

            anchorMaskTop_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>int32 anchorMaskTop = 6;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearAnchorMaskTop() {

            anchorMaskTop_ = 0;
            onChanged();
            return this;
        }

        private int anchorMaskRight_;

        /**
         * <code>int32 anchorMaskRight = 7;</code>
         *
         * @return The anchorMaskRight.
         */
        @Override
        public int getAnchorMaskRight() {
            return anchorMaskRight_;
        }

        /**
         * <code>int32 anchorMaskRight = 7;</code>
         *
         * @param value The anchorMaskRight to set.
         * @return This builder for chaining.
         */
        public Builder setAnchorMaskRight(int value) {

            anchorMaskRight_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>int32 anchorMaskRight = 7;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearAnchorMaskRight() {

            anchorMaskRight_ = 0;
            onChanged();
            return this;
        }

        private int anchorMaskBottom_;

        /**
         * <code>int32 anchorMaskBottom = 8;</code>
         *
         * @return The anchorMaskBottom.
         */
        @Override
        public int getAnchorMaskBottom() {
            return anchorMaskBottom_;
        }

        /**
         * <code>int32 anchorMaskBottom = 8;</code>
         *
         * @param value The anchorMaskBottom to set.
         * @return This builder for chaining.
         */
        public Builder setAnchorMaskBottom(int value) {

            anchorMaskBottom_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>int32 anchorMaskBottom = 8;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearAnchorMaskBottom() {

            anchorMaskBottom_ = 0;
            onChanged();
            return this;
        }

        private int anchorEngineWidth_;

        /**
         * <code>int32 anchorEngineWidth = 9;</code>
         *
         * @return The anchorEngineWidth.
         */
        @Override
        public int getAnchorEngineWidth() {
            return anchorEngineWidth_;
        }

        /**
         * <code>int32 anchorEngineWidth = 9;</code>
         *
         * @param value The anchorEngineWidth to set.
         * @return This builder for chaining.
         */
        public Builder setAnchorEngineWidth(int value) {

            // Stored exactly as given; nothing here ties it to the anchor size fields.
            anchorEngineWidth_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>int32 anchorEngineWidth = 9;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearAnchorEngineWidth() {

            anchorEngineWidth_ = 0;
            onChanged();
            return this;
        }

        private int anchorEngineHeight_;

        /**
         * <code>int32 anchorEngineHeight = 10;</code>
         *
         * @return The anchorEngineHeight.
         */
        @Override
        public int getAnchorEngineHeight() {
            return anchorEngineHeight_;
        }

        /**
         * <code>int32 anchorEngineHeight = 10;</code>
         *
         * @param value The anchorEngineHeight to set.
         * @return This builder for chaining.
         */
        public Builder setAnchorEngineHeight(int value) {

            // The last int32 field, field 10, written with tag 80 when it is not zero.
            anchorEngineHeight_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>int32 anchorEngineHeight = 10;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearAnchorEngineHeight() {

            anchorEngineHeight_ = 0;
            onChanged();
            return this;
        }

        @Override
        public final Builder setUnknownFields(
                final com.google.protobuf.UnknownFieldSet unknownFields) {
            // Passes straight to the base builder. These unknown fields are what buildPartial
            // hands to the new message and what writeTo emits last.
            return super.setUnknownFields(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(
                final com.google.protobuf.UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }

    }

    /**
     * Shared instance with every field zero. toBuilder and the typed mergeFrom compare against it
     * by reference to skip work.
     */
    private static final kd.fi.fatvs.business.core.interactws.service.proto.protocol.avatar.AnchorExtend DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new kd.fi.fatvs.business.core.interactws.service.proto.protocol.avatar.AnchorExtend();
    }

    public static kd.fi.fatvs.business.core.interactws.service.proto.protocol.avatar.AnchorExtend getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Holds no state of its own, so one instance serves all threads. Each parse creates a new
     * message through the parsing constructor.
     */
    private static final Parser<AnchorExtend> PARSER = new com.google.protobuf.AbstractParser<AnchorExtend>() {
        @Override
        public AnchorExtend parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new AnchorExtend(input, extensionRegistry);
        }
    };

    public static Parser<AnchorExtend> parser() {
        // Returns the same PARSER that the static parseFrom methods and getParserForType use.
        return PARSER;
    }

    @Override
    public Parser<AnchorExtend> getParserForType() {
        return PARSER;
    }

    @Override
    public kd.fi.fatvs.business.core.interactws.service.proto.protocol.avatar.AnchorExtend getDefaultInstanceForType() {
        // Returns the shared all-zero instance, the same as getDefaultInstance.
        return DEFAULT_INSTANCE;
    }

}
