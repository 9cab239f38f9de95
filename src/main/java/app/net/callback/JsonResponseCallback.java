package app.net.callback;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.BaseApp;

import app.net.helper.AppUtils;
import app.net.helper.UserCancelException;

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Reads the server's {code, msg, data} envelope and hands it to
 * {@link #onResponse(JSONObject, int, String)}. Both success codes (0 and 200) arrive as 0, and
 * a reply without a code (a Google geocode reply) counts as 0. A failed request arrives as
 * code -1 with a network error message and an empty JSONObject; a cancelled one is dropped.
 */
public abstract class JsonResponseCallback extends HttpCallback<JSONObject> {

    @Override
    public JSONObject parseNetworkResponse(Response response) throws Exception {
        return new JSONObject(response.body().string());
    }

    @Override
    public void onResponse(JSONObject json) {
        int code = json.optInt("code", 0);
        if (AppUtils.isSuccessCode(code)) {
            code = 0;
        }
        onResponse(json, code, json.optString("msg"));
    }

    @Override
    public void onError(Call call, Exception e) {
        // Cancelled calls belong to screens that are closing, so nothing is shown.
        if (e instanceof UserCancelException || call.isCanceled()) {
            return;
        }
        onResponse(new JSONObject(), -1, BaseApp.instance.getString(R.string.http_request_failed));
    }

    /**
     * @param json the whole reply; callers read "data" from it
     * @param code 0 on success, -1 when the request failed, else the server's code
     * @param msg  the server's message, or the network error text
     */
    public abstract void onResponse(JSONObject json, int code, String msg);
}
