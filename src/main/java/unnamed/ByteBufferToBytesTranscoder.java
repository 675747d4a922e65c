package unnamed;

import java.nio.ByteBuffer;

public class ByteBufferToBytesTranscoder implements ResourceTranscoder<ByteBufferContainer, byte[]> {

  @Override
  public LoadData<byte[]> transcode(
      LoadData<ByteBufferContainer> toTranscode, Options options) {
    ByteBuffer byteBuffer = toTranscode.get().getBuffer();
    // Turns the container's buffer into a byte array and wraps it as a resource.
    return new BytesResource(ByteBufferUtil.toBytes(byteBuffer));
  }
}
