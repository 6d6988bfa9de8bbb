// Stand-in for the push library's token source: the token is made on the device (a random UUID)
// and kept in SharedPreferences, so the same device keeps the same token.
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class TokenProvider {

    private final SharedPreferences prefs;

    private TokenProvider(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("push_token", Context.MODE_PRIVATE);
    }

    public static TokenProvider getInstance(Context context) {
        return new TokenProvider(context);
    }

    public synchronized String getToken(String senderId, String scope, Bundle extras) {
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        return token;
    }
}
