/*
 * Copies a float array into a direct FloatBuffer in native byte order, then rewinds it so reads
 * start at the first value.
 */
package brirorio.helpermax.util.grafika.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class BufferHelper {

    public static FloatBuffer getFloatBuffer(float[] vertexes){
        final int FLOAT_SIZE = 4;
        // Four bytes per float, so an array of 3 values gets a 12-byte buffer.
        FloatBuffer squareVerticesBuffer = ByteBuffer.allocateDirect(vertexes.length * FLOAT_SIZE).order(ByteOrder.nativeOrder()).asFloatBuffer();
        squareVerticesBuffer.put(vertexes);
        squareVerticesBuffer.position(0);
        return squareVerticesBuffer;
    }
}
