package com.norviren.android.task;

import android.content.Context;
import android.os.Bundle;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.norviren.android.AesCipher;
import com.norviren.android.Norviren;
import com.norviren.android.NorvirenInstance;
import com.norviren.android.NorvirenLogger;
import com.norviren.android.NorvirenProperties;
import com.norviren.android.utils.DataUtils;

import okhttp3.Response;

import org.json.JSONObject;

final class IdentifyTask implements OkHttpResponseListener, ITask {
    private static final String[] strings;
    private Context context;
    private NorvirenProperties properties;

    static {
        String[] decoded = new String[7];
        int count = IdentifyTask.decode("", '\u0010', decoded, 0);
        IdentifyTask.decode("", '\u0002', decoded, count);
        strings = decoded;
    }

    public IdentifyTask(Context context) {
        this.context = context;
        this.properties = NorvirenProperties.with(context);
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
                        mask = 23;
                        break;
                    case 1:
                        mask = 9;
                        break;
                    case 2:
                        mask = 32;
                        break;
                    case 3:
                        mask = 65;
                        break;
                    case 4:
                        mask = 76;
                        break;
                    case 5:
                        mask = 77;
                        break;
                    default:
                        mask = 42;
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

    @Override
    public String api() {
        return Norviren.configUrl;
    }

    @Override
    public String devKey() {
        return this.properties.getDevKey();
    }

    @Override
    public void doTask(Bundle bundle) {
        boolean disabled = BaseDateTimeScheduleTask.disabled;
        if (!disabled) {
            try {
                if (this.properties.isIdentifyTracked()) {
                    NorvirenLogger.info(IdentifyTask.strings[4]);
                    return;
                }
            }
            catch (Exception e) {
                NorvirenLogger.error(e.getMessage(), e);
                return;
            }
        }
        try {
            NorvirenInstance instance = NorvirenInstance.getInstance(this.context);
            byte[] body = AesCipher.encrypt(DataUtils.json2ByteArr(DataUtils.merge(instance.buildDeviceInfo(), instance.buildEncryptedPayload())), this.devKey());
            ANRequest.PostRequestBuilder builder = AndroidNetworking.post(this.api()).addHeaders(IdentifyTask.strings[0], this.devKey()).setPriority(Priority.HIGH).addByteBody(body);
            if (!disabled) {
                if (Norviren.loggingEnabled) {
                    builder.addHeaders(IdentifyTask.strings[1], IdentifyTask.strings[5]);
                }
                builder.build().getAsOkHttpResponse(this);
            }
        }
        catch (Exception e) {
            NorvirenLogger.error(e.getMessage(), e);
        }
    }

    @Override
    public void onError(ANError error) {
        NorvirenLogger.printANError(error);
        this.properties.setIdentifyState(false);
    }

    @Override
    public void onResponse(Response response) {
        boolean disabled = BaseDateTimeScheduleTask.disabled;
        if (!disabled && response.code() == 200) {
            this.properties.setIdentifyState(true);
        }
        try {
            byte[] decrypted = AesCipher.decrypt(response.body().bytes(), this.devKey());
            if (!disabled && decrypted == null) {
                return;
            }
            if (decrypted.length != 0) {
                JSONObject object = new JSONObject(new String(decrypted));
                this.properties.setIdentifyState(true);
                this.properties.setEmd(object.optBoolean(IdentifyTask.strings[2], false));
                this.properties.setTT(object.optBoolean(IdentifyTask.strings[3], false));
                this.properties.setBlipState(object.optBoolean(IdentifyTask.strings[6], false));
            }
        }
        catch (Exception e) {
            NorvirenLogger.error(e.getMessage(), e);
            this.properties.setIdentifyState(false);
        }
    }
}
