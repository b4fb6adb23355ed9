/*
 * Writes an image header chunk: the chunk header, then a fixed 78-byte body, then its child
 * chunks. The body holds the version, two zero words, three 32-bit size values, width and height,
 * fixed-point resolutions, a zero word, planes, a length-prefixed label padded to 31 bytes, depth
 * and a trailing 65535. getSize must agree with the byte count writeTo produces.
 */
package app.format;

import bytes.ByteWriter;
import bytes.TextBytes;

import entry.ChunkContainer;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

public final class ImageHeader extends BaseChunk implements ChunkContainer {
   private String label = "";
   private long[] sizes = new long[3];
   private int width;
   private int height;
   /**
    * Resolutions default to 72 in both directions and are written in fixed-point form.
    */
   private double xResolution = 72.0D;
   private double yResolution = 72.0D;
   private int planes = 1;
   private int depth = 24;

   public String getLabel() {
      return this.label;
   }

   public int getDepth() {
      return this.depth;
   }

   public ImageHeader(String type) {
      super(type);
   }

   @Override
   public void writeTo(WritableByteChannel channel) throws IOException {
      channel.write(this.getHeader());
      ByteBuffer buffer = ByteBuffer.allocate(78);
      // Starting at position 6 leaves the first six body bytes zero.
      buffer.position(6);
      ByteWriter.writeUInt16(buffer, this.version);
      ByteWriter.writeUInt16(buffer, 0);
      ByteWriter.writeUInt16(buffer, 0);
      ByteWriter.writeUInt32(buffer, this.sizes[0]);
      ByteWriter.writeUInt32(buffer, this.sizes[1]);
      ByteWriter.writeUInt32(buffer, this.sizes[2]);
      ByteWriter.writeUInt16(buffer, this.getWidth());
      ByteWriter.writeUInt16(buffer, this.getHeight());
      ByteWriter.writeFixedPoint(buffer, this.getXResolution());
      ByteWriter.writeFixedPoint(buffer, this.getYResolution());
      ByteWriter.writeUInt32(buffer, 0L);
      ByteWriter.writeUInt16(buffer, this.getPlanes());
      // The label's byte count goes in one unsigned byte, ahead of the label bytes.
      ByteWriter.writeUInt8(buffer, TextBytes.byteLength(this.getLabel()));
      buffer.put(TextBytes.toBytes(this.getLabel()));

      // pad the label field to 31 bytes
      int count;
      // A 5-byte label gets 26 zero bytes, so the label area is always 31 bytes when the label
      // fits.
      for(count = TextBytes.byteLength(this.getLabel()); count < 31; ++count) {
         buffer.put((byte)0);
      }

      ByteWriter.writeUInt16(buffer, this.getDepth());
      ByteWriter.writeUInt16(buffer, 65535);
      ((Buffer)buffer).rewind();
      channel.write(buffer);
      this.writeChildren(channel);
   }

   public int getPlanes() {
      return this.planes;
   }

   public double getXResolution() {
      return this.xResolution;
   }

   public int getWidth() {
      return this.width;
   }

   public double getYResolution() {
      return this.yResolution;
   }

   public int getHeight() {
      return this.height;
   }

   @Override
   public long getSize() {
      long childrenSize = this.getChildrenSize();
      // Body 78 plus children plus an 8-byte header, or 16 when largeBox is set or when the total
      // with the short header (children + 86) reaches 2^32; 1000 bytes of children give 1086.
      return 78L + childrenSize + (long)(!largeBox && childrenSize + 86L < 4294967296L ? 8 : 16);
   }

   public void setDepth(int depth) {
      this.depth = depth;
   }

   public void setPlanes(int planes) {
      this.planes = planes;
   }

   public void setHeight(int height) {
      this.height = height;
   }

   public void setXResolution(double xResolution) {
      this.xResolution = xResolution;
   }

   public void setYResolution(double yResolution) {
      this.yResolution = yResolution;
   }

   public void setWidth(int width) {
      this.width = width;
   }
}
