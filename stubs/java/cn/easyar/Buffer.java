// Stand-in for the AR engine's byte buffer: a view of length bytes of an array from index; the
// deleter runs once on dispose.
package cn.easyar;

public class Buffer extends Handle {
    private final byte[] bytes;
    private final int index;
    private final int length;
    private FunctorOfVoid deleter;

    private Buffer(byte[] bytes, int index, int length, FunctorOfVoid deleter) {
        this.bytes = bytes;
        this.index = index;
        this.length = length;
        this.deleter = deleter;
    }

    /** readOnly: the stand-in never writes to the bytes. */
    public static Buffer wrapByteArray(byte[] bytes, int index, int length, boolean readOnly, FunctorOfVoid deleter) {
        if (index < 0 || length < 0 || index + length > bytes.length) {
            throw new IndexOutOfBoundsException();
        }
        return new Buffer(bytes, index, length, deleter);
    }

    public int size() {
        return length;
    }

    public void copyToByteArray(byte[] dest) {
        System.arraycopy(bytes, index, dest, 0, Math.min(length, dest.length));
    }

    @Override
    public void dispose() {
        FunctorOfVoid d = deleter;
        deleter = null;
        if (d != null) {
            d.invoke();
        }
    }
}
