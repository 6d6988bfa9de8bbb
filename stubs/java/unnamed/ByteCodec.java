// Stand-in for the byte codec library RSAUtil uses for the RSA text: plain Base64, handed on to
// java.util.Base64 (the reward-server stand-in uses the same).
package unnamed;

import java.util.Base64;

public class ByteCodec {

    public static byte[] encode(byte[] data) {
        return Base64.getEncoder().encode(data);
    }

    public static byte[] decode(byte[] data) {
        return Base64.getDecoder().decode(data);
    }
}
