/*
 * STAND-IN, not the real server: the device-user part of http://sdk.example/ (every path not
 * under "sharesdk/"). It registers device users, checks logins against them and records launch
 * reports, all in memory. Replies are JSON: rs 1 on success, else rs 0 with a reason.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class UserStub implements StubServer.Site {

    /** A registered device user. */
    public static class User {
        public final int uid;
        public final String nickName;
        public final String password;
        public final String appKey;

        User(int uid, String nickName, String password, String appKey) {
            this.uid = uid;
            this.nickName = nickName;
            this.password = password;
            this.appKey = appKey;
        }
    }

    /** App keys the stand-in knows (res/values/user.xml names the first). */
    public final Set<String> appKeys = new HashSet<String>(Arrays.asList("mcbp-app-1001", "mcbp-app-1002"));
    public final List<User> users = Collections.synchronizedList(new ArrayList<User>());
    /** The fields of every login request, and of every accepted launch report. */
    public final List<Map<String, String>> logins = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<Map<String, String>> launches = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public void handle(HttpExchange exchange, String path, byte[] body) throws IOException {
        Map<String, String> f = StubServer.form(body);
        String reply;
        if (path.equals("user/reg")) {
            reply = register(f);
        } else if (path.equals("user/login")) {
            logins.add(f);
            reply = login(f);
        } else if (path.equals("app/launched")) {
            reply = launched(f);
        } else {
            StubServer.send(exchange, 404, "application/json", fail("unknownRequest").getBytes("UTF-8"));
            return;
        }
        StubServer.sendText(exchange, "application/json", reply);
    }

    private synchronized String register(Map<String, String> f) {
        if (!f.containsKey("appKey")) {
            return fail("missingField");
        }
        if (!appKeys.contains(f.get("appKey"))) {
            return fail("unknownAppKey");
        }
        int uid = 1000 + users.size() + 1;
        User user = new User(uid, "device" + uid, UUID.randomUUID().toString().substring(0, 8), f.get("appKey"));
        users.add(user);
        return "{\"rs\":1,\"userId\":" + uid + ",\"nickName\":\"" + user.nickName + "\",\"password\":\""
                + user.password + "\"}";
    }

    private String login(Map<String, String> f) {
        if (!f.containsKey("nickName") || !f.containsKey("email") || !f.containsKey("password")) {
            return fail("missingField");
        }
        User user = find(f.get("nickName"));
        if (user == null || !user.password.equals(f.get("password"))) {
            return fail("loginFail");
        }
        return "{\"rs\":1,\"userId\":" + user.uid + ",\"nickName\":\"" + user.nickName + "\"}";
    }

    private String launched(Map<String, String> f) {
        for (String key : new String[] {"appKey", "userId", "packageName", "content"}) {
            if (!f.containsKey(key)) {
                return fail("missingField");
            }
        }
        if (!appKeys.contains(f.get("appKey"))) {
            return fail("unknownAppKey");
        }
        if (find(f.get("userId")) == null) {
            return fail("unknownUser");
        }
        launches.add(f);
        return "{\"rs\":1}";
    }

    /** The user of that uid or nick name; users have no e-mail here, so a login by e-mail fails. */
    private User find(String nameOrUid) {
        synchronized (users) {
            for (User user : users) {
                if (user.nickName.equals(nameOrUid) || String.valueOf(user.uid).equals(nameOrUid)) {
                    return user;
                }
            }
        }
        return null;
    }

    private static String fail(String reason) {
        return "{\"rs\":0,\"reason\":\"" + reason + "\"}";
    }
}
