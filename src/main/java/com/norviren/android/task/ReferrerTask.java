package com.norviren.android.task;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.norviren.android.AesCipher;
import com.norviren.android.Norviren;
import com.norviren.android.NorvirenInstance;
import com.norviren.android.NorvirenLogger;
import com.norviren.android.NorvirenProperties;
import com.norviren.android.utils.AppUtils;
import com.norviren.android.utils.DataUtils;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import okhttp3.Response;

import org.json.JSONObject;

final class ReferrerTask implements OkHttpResponseListener, ITask {
    private static final String[] strings;
    private Context context;
    private String key = "";
    private NorvirenProperties properties;

    static {
        String[] decoded = new String[17];
        int count = ReferrerTask.decode("", '\u0006', decoded, 0);
        ReferrerTask.decode("", '\u0003', decoded, count);
        strings = decoded;
    }

    public ReferrerTask(Context context) {
        this.context = context;
        this.properties = NorvirenProperties.with(this.context);
        this.key = this.properties.getDevKey();
    }

    // Decodes XOR-masked, length-prefixed chunks into out, starting at index; returns the next free index.
    private static int decode(String data, char length, String[] out, int index) {
        int position = 0;
        while (true) {
            char[] chars = data.substring(position, position + length).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 122;
                        break;
                    case 1:
                        mask = 101;
                        break;
                    case 2:
                        mask = 61;
                        break;
                    case 3:
                        mask = 32;
                        break;
                    case 4:
                        mask = 85;
                        break;
                    case 5:
                        mask = 34;
                        break;
                    default:
                        mask = 106;
                        break;
                }
                chars[i] = (char) (mask ^ chars[i]);
                i++;
            } while (i < chars.length);
            out[index++] = new String(chars).intern();
            int next = position + length;
            if (next >= data.length()) {
                return index;
            }
            length = data.charAt(next);
            position = next + 1;
        }
    }

    private byte[] encryptPayload(String payload) {
        byte[] byArray = "".getBytes();
        try {
            byArray = AesCipher.encrypt(payload.getBytes(), this.key);
        }
        catch (Exception e) {
            NorvirenLogger.error(e.getMessage(), e);
        }
        return byArray;
    }

    private Map parseQuery(String query) {
        Map map = new LinkedHashMap<>();
        StringTokenizer tokenizer = new StringTokenizer(query, "");
        while (tokenizer.hasMoreTokens()) {
            try {
                String[] pair = tokenizer.nextToken().split("");
                map.put(pair[0], pair[1]);
            }
            catch (Exception e) {
                NorvirenLogger.error(e.getMessage(), e);
            }
        }
        return map;
    }

    @Override
    public String api() {
        return Norviren.endpointPath;
    }

    @Override
    public String devKey() {
        return this.key;
    }

    @Override
    public void doTask(Bundle bundle) {
        int payloadCount = 2;
        boolean disabled = BaseDateTimeScheduleTask.disabled;
        if (!disabled && bundle == null) {
            NorvirenLogger.error(ReferrerTask.strings[2]);
            return;
        }
        String referrer = bundle.getString(ReferrerTask.strings[3]);
        boolean empty = TextUtils.isEmpty(referrer);
        if (!disabled) {
            // Fall back to the stored install referrer
            if (empty) {
                referrer = this.properties.getInstallReferrer();
            }
            empty = TextUtils.isEmpty(referrer);
        }
        if (empty) {
            NorvirenLogger.error(ReferrerTask.strings[6]);
            return;
        }
        this.properties.setReferrerTimeStamp(System.currentTimeMillis());
        String referrerStatus = ReferrerTask.strings[10];
        byte[] body;
        try {
            String decoded = URLDecoder.decode(referrer, ReferrerTask.strings[12]);
            JSONObject query = new JSONObject(this.parseQuery(decoded));
            JSONObject deviceInfo = NorvirenInstance.getInstance(this.context).buildDeviceInfo();
            deviceInfo.put(ReferrerTask.strings[0], this.context.getPackageName());
            deviceInfo.put(ReferrerTask.strings[14], AppUtils.getVersionCode(this.context));
            deviceInfo.put(ReferrerTask.strings[7], AppUtils.getVersionName(this.context));
            deviceInfo.put(ReferrerTask.strings[4], AppUtils.getInstallSource(this.context));
            deviceInfo.put(ReferrerTask.strings[11], Locale.getDefault().toString());
            boolean hasTopics = query.has(ReferrerTask.strings[9]);
            if (disabled) {
                payloadCount = hasTopics ? 1 : 0;
            } else if (hasTopics) {
                String topics = query.getString(ReferrerTask.strings[1]);
                if (!topics.contains("")) {
                    FirebaseMessaging.getInstance().subscribeToTopic(topics);
                    Norviren.getInstance().subcribeMessageTopics(Arrays.asList(new String[]{topics}));
                } else {
                    String[] topicList = topics.split("");
                    Norviren.getInstance().subcribeMessageTopics(Arrays.asList(topicList));
                }
            }
            JSONObject[] payload = new JSONObject[payloadCount];
            payload[0] = deviceInfo;
            payload[1] = query;
            body = AesCipher.encrypt(DataUtils.json2ByteArr(DataUtils.merge(payload)), this.key);
        }
        catch (Exception e) {
            referrerStatus = ReferrerTask.strings[15];
            body = this.encryptPayload(referrer);
            NorvirenLogger.error(e.getMessage(), e);
        }
        ANRequest.PostRequestBuilder builder = AndroidNetworking.post(this.api());
        builder.addHeaders(ReferrerTask.strings[13], this.devKey()).addHeaders(ReferrerTask.strings[5], referrerStatus).addQueryParameter(ReferrerTask.strings[8], ReferrerTask.strings[16])
                .setPriority(Priority.HIGH).addByteBody(body).build().getAsOkHttpResponse(this);
    }

    @Override
    public void onError(ANError error) {
    }

    @Override
    public void onResponse(Response response) {
    }
}
