/*
 * Converts between JSON text and objects with a fresh Jackson ObjectMapper on each call, printing
 * any failure and returning null instead of throwing.
 */
package app.util;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import tr.com.beldelin.meteoroloji.platform.model.Resource;

public class JsonUtils {
    public static Resource parseResource(String data) {
        Resource resource = null;
        try {
            // The anonymous TypeReference sets Resource as the target type; malformed JSON or a
            // field mismatch leaves the result null.
            resource = new ObjectMapper().readValue(data, new TypeReference<Resource>() {
            });
        } catch (JsonParseException | JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return resource;
    }

    public static String toJson(Object obj) {
        String jsonText = null;
        try {
            // Returns null when the object cannot be serialized.
            jsonText = new ObjectMapper().writeValueAsString(obj);
        } catch (JsonParseException | JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jsonText;
    }
}
