package app.util;

import e.c.a.b.f_2;
import e.c.a.b.w.b;
import e.c.a.c.l;
import e.c.a.c.s;

import java.io.IOException;

import tr.com.beldelin.meteoroloji.platform.model.Resource;

public class JsonUtils {
    public static Resource parseResource(String data) {
        Resource resource = null;
        try {
            // Returns null if reading fails; the error is only printed, so callers must check for
            // null.
            resource = new s().t(data, new b<Resource>() {
            });
        } catch (f_2 | l e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return resource;
    }

    public static String toJson(Object obj) {
        String jsonText = null;
        try {
            // Returns null on failure, with the error printed.
            jsonText = new s().w(obj);
        } catch (f_2 | l e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jsonText;
    }
}
