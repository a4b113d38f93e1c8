/*
 * Binary message of type 7 whose whole body is the Param byte array, with no further parsing.
 */
package brirorio.wvp.messages;

/**
 * WvpDataBye 。 用于做特殊的控制。.
 */
public class WvpDataBye extends WvpBinaryMessage {

	public WvpDataBye()
        {
            super(7);
           
        }

        /***
         * 终止参数
         */
        public byte[] Param = new byte[Integer.SIZE / Byte.SIZE];
        
        /***
         * 以字节数组来加载消息
         * @param msgBody 消息字节数组
         */
        @Override
        public void LoadByBytes(byte[] msgBody)
        {
                    // Keeps a reference to msgBody rather than a copy, replacing the default
                    // 4-byte array (Integer.SIZE / Byte.SIZE = 32 / 8) with a body of any length.
                    Param = msgBody;
        }
         /***
         * 把该消息转为字节数组
         * @return  消息字节数组
         */
        @Override
        public byte[] toBytes()
        {			
            // Returns the same array object held in Param, so a change to either one shows in the
            // other.
            return Param;
        }
}
