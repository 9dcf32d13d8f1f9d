/*
 * Sends HTTP requests and turns each reply into a string: the body of a 200 reply, or a JSON
 * object of the form {"error":{"statusCode":...,"message":...}} for any other status. The three
 * public methods cover GET, URL-encoded POST and multipart POST. Each one first calls
 * getDefaultParams, which puts the app version, device id, app id and API key ahead of the
 * caller's pairs. Each then sends the request through a fresh client from
 * NWHttpClient.newInstance, reads the reply the same way, and keeps nothing between calls.
 */
package com.zaldarix.mobile.android.nwmobile.httpclient;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zaldarix.mobile.android.nwmobile.R;
import com.zaldarix.mobile.android.nwmobile.httpclient.multipart.ByteArrayPartSource;
import com.zaldarix.mobile.android.nwmobile.httpclient.multipart.FilePart;
import com.zaldarix.mobile.android.nwmobile.httpclient.multipart.MultipartEntity;
import com.zaldarix.mobile.android.nwmobile.httpclient.multipart.Part;
import com.zaldarix.mobile.android.nwmobile.httpclient.multipart.StringPart;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NWHttpRequest
{
    /**
     * Performs an http get with the default application parameters added to the query string.
     *
     * @Param context  : The application context of the activity calling the function.
     * @Param urlString: The string representation of the destination addres.
     * @Param urlParams: A list of key value pairs for the url request.
     */
    public static String performHttpGet(Context context, String urlString, List<NameValuePair> urlParams)
    {
        // Starts from the caller's URL; a "?" and every encoded pair are appended to it below.
        StringBuilder url = new StringBuilder().append(urlString);
        
        // Stays null unless a body is read or an error object is built, so a reply with no entity
        // returns null whatever its status.
        String resultString = null;
        // errorMessage holds the code and text; it is nested under the "error" key of
        // errorContainer only for a non-200 status or an exception.
        JSONObject errorContainer = new JSONObject();
        JSONObject errorMessage = new JSONObject();
        try
        {
            HttpClient httpClient = NWHttpClient.newInstance();
            // The "?" is always added; when getDefaultParams succeeds it supplies at least four
            // pairs, so the query is never empty.
            url.append("?");
            Log.d("NWHttpRequest", "URL String: " + urlString);
            // If getDefaultParams returns null because the package lookup failed, calling
            // iterator() throws here and the catch block returns the "9500" error.
            Iterator<NameValuePair> params = getDefaultParams(context, urlParams).iterator();
            while (params.hasNext())
            {
                NameValuePair nvp = params.next();
                // Name and value are form-encoded as UTF-8 and each pair ends with "&", so the
                // query keeps a trailing ampersand; a pair q = "a b" adds "q=a+b&". A null value
                // makes URLEncoder.encode throw, which also ends in the "9500" error.
                url.append(URLEncoder.encode(nvp.getName(), "UTF-8") + "=" + URLEncoder.encode(nvp.getValue(),"UTF-8") + "&");
            }
            HttpGet request = new HttpGet(url.toString());
            request.addHeader("Content-Type", "application/x-www-form-urlencoded");
            // execute blocks until the server replies or the client fails; any IOException or
            // protocol error goes to the catch block below.
            HttpResponse response = httpClient.execute(request);
            // Every response header is logged at debug level, one line each.
            for (Header h : response.getAllHeaders())
            {
                Log.d("NWHttpRequest", "" + h.getName() + " = " + h.getValue());
            }
            // The status code picks the branch below; only 200 yields the body, and any other
            // code, including other 2xx codes such as 204, yields an error object.
            int statusCode = response.getStatusLine().getStatusCode();
            Log.d("NWHttpRequest", "Status code = " +statusCode);
            HttpEntity entity = response.getEntity();
            if (entity != null)
            {
                // possibly store or act on the response code?
                switch (statusCode)
                {    // TODO: perform error redirection with error page
                    case 200:
                    {   // Response was good continue
                        // getContent gives the body stream, which is read to the end here; a null
                        // stream leaves resultString null even for a 200.
                        InputStream instream = entity.getContent();
                        // inputstream is not null then parse it out
                        if(instream != null)
                        {
                            // The reader uses the platform default charset, and readLine drops
                            // line breaks, so a body "a\nb" comes back as "ab".
                            BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
                            StringBuilder result = new StringBuilder();
                            
                            String line;
                            while((line = reader.readLine()) != null)
                                result.append(line);
                            
                            resultString = result.toString();
                            
                            Log.d("NWHttpRequest", "resultString = "+resultString);
                        }
                        break;
                    }
                        
                    // 403 is the only status that maps to "9000"; every other non-200 status,
                    // listed below or not, maps to "9999".
                    case 403:
                    {    // Authentication Failure
                        errorMessage.put("statusCode","9000");
                        errorMessage.put("message", "this is an error message");
                        break;
                    }
                        
                    case 401:
                    {   // Unauthorized Client (no security credentials)
                        errorMessage.put("statusCode","9999");
                        errorMessage.put("message", "this is an error message");
                        break;
                    }
                        
                    case 400:
                    {   // Bad Request (semantically incorrect)
                        errorMessage.put("statusCode","9999");
                        errorMessage.put("message", "this is an error message");
                        break;
                    }
                        
                    case 500:
                    {   // Server Error
                        errorMessage.put("statusCode","9999");
                        errorMessage.put("message", "this is an error message");
                        break;
                    }
                        
                    case 503:
                    {   // Service Unavailable
                        errorMessage.put("statusCode","9999");
                        errorMessage.put("message", "this is an error message");
                        break;
                    }
                        
                    default:
                    {   // TODO: Sort through error codes and figure out what went wrong
                        errorMessage.put("statusCode","9999");
                        errorMessage.put("message", "this is an error message");
                        break;
                    }
                }
                // The error is attached only after the switch, so a 200 keeps the body, or null if
                // the stream was null.
                if(statusCode != 200)
                {
                    errorContainer.put("error", errorMessage);
                    resultString = errorContainer.toString();
                }
            }
            
        }
            // catch exceptions
        catch (Exception e)
        {
            // Any exception from building the URL, sending or reading lands here, even after part
            // of the body was read; resultString is then replaced by the "9500" error.
            Log.e("NWHttpRequest", "HTTP Get exception:\n" + e.getMessage());
            try
            {
                errorMessage.put("statusCode","9500");
                errorMessage.put("message", "this is an error message");
                errorContainer.put("error", errorMessage);
            }
            catch (JSONException je)
            {
                // If a put fails, errorContainer keeps whatever was added before the failure, and
                // that text is returned.
                je.printStackTrace();
            }
            resultString = errorContainer.toString();
        }
        
        return resultString;
    }

    /**
     * Performs an http post with the default application parameters added to the form entity.
     *
     * @Param context  : The application context of the activity calling the function.
     * @Param urlString: The string representation of the destination addres.
     * @Param urlParams: A list of key value pairs for the url request.
     */
    public static String performHttpPost(Context context, String urlString, List<NameValuePair> urlParams)
    {
        // Unlike the GET method, the catch block here returns plain text, not a JSON error.
        String resultString = null;
        JSONObject errorContainer = new JSONObject();
        JSONObject errorMessage = new JSONObject();
        try
        {
            HttpClient httpClient = NWHttpClient.newInstance();
            Log.d("NWHttpRequest", "URL String: " + urlString);
            // The default and caller pairs go in the form body, not in the URL.
            HttpPost request = new HttpPost(urlString);
            // A null return here makes the entity constructor below fail, which ends in the catch
            // block.
            List<NameValuePair> nameValuePairs = getDefaultParams(context, urlParams);
            // The pairs are encoded as UTF-8, like the GET query.
            request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            // The form entity already carries a Content-Type, with the charset. This call adds a
            // second header without it rather than replacing it.
            request.addHeader("Content-Type", "application/x-www-form-urlencoded");
            // Blocks until the server replies; a failure to connect or send goes to the catch
            // block.
            HttpResponse response = httpClient.execute(request);
            for (Header h : response.getAllHeaders())
                Log.d("NWHttpRequest", "" + h.getName() + " = " + h.getValue());
            // The status handling below matches the GET method: 200 gives the body, 403 gives
            // "9000", and every other status gives "9999".
            int statusCode = response.getStatusLine().getStatusCode();
            Log.d("NWHttpRequest", "Status code = " +statusCode);
            HttpEntity entity = response.getEntity();
            if (entity != null)
            {    // possibly store or act on the response code?
                switch (statusCode)
                {    // TODO: perform error redirection with error page
                    case 200:
                    {   // Response was good continue
                        InputStream instream = entity.getContent();
                        // inputstream is not null then parse it out
                        if(instream != null)
                        {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
                            StringBuilder result = new StringBuilder();
                            
                            String line;
                            while((line = reader.readLine()) != null)
                                result.append(line);
                            
                            // Lines are joined without separators, as in the GET method.
                            resultString = result.toString();
                            // The body is not logged: it is the log-in reply with its session.
                            Log.d("NWHttpRequest", "resultString read");
                        }
                        break;
                    }
                        
                    case 403:
                    {    // Authentication Failure
                        errorMessage.put("statusCode","9000");
                        errorMessage.put("message", "this is an error message");
                        break;
                    }
                        
                    case 401:
                    {   // Unauthorized Client (no security credentials)
                        errorMessage.put("statusCode","9999");
                        errorMessage.put("message", "this is an error message");
                        break;
                    }
                        
                    case 400:
                    {   // Bad Request (semantically incorrect)
                        errorMessage.put("statusCode","9999");
                        errorMessage.put("message", "this is an error message");
                        break;
                    }
                        
                    case 500:
                    {   // Server Error
                        errorMessage.put("statusCode","9999");
                        errorMessage.put("message", "this is an error message");
                        break;
                    }
                        
                    case 503:
                    {   // Service Unavailable
                        errorMessage.put("statusCode","9999");
                        errorMessage.put("message", "this is an error message");
                        break;
                    }
                        
                    default:
                    {   // TODO: Sort through error codes and figure out what went wrong
                        errorMessage.put("statusCode","9999");
                        errorMessage.put("message", "this is an error message");
                        break;
                    }
                }
                // Only a non-200 status replaces the result with the wrapped error; with no entity
                // the result stays null.
                if(statusCode != 200)
                {
                    errorContainer.put("error", errorMessage);
                    resultString = errorContainer.toString();
                }
            }
        }
            // catch exceptions
        catch (Exception e)
        {
            Log.e("NWHttpRequest", "HTTP Post exception:\n" + e.getMessage());
            // This fixed text is not JSON, so a caller that passes it to new JSONObject gets a
            // JSONException.
            resultString = "Error HTTP Post Exception";
        }
        
        return resultString;
    }
    
    /**
     * Performs a multipart http post with the default application parameters and the given files.
     *
     * @Param context  : The application context of the activity calling the function.
     * @Param urlString: The string representation of the destination addres.
     * @Param urlParams: A list of key value pairs for the url request.
     * @Param files    : A map of file names to file contents
     */
    public static String performHttpMultiPartMessagePost(Context context, String urlString, List<NameValuePair> urlParams,
                                                         Map<String, byte[]> files)
    {
        String resultString = null;
        JSONObject responseContainer = new JSONObject();
        JSONObject responseMessage = new JSONObject();
        try
        {
            HttpClient httpClient = NWHttpClient.newInstance();
            Log.d("NWHttpRequest", "URL String: " + urlString);
            HttpPost request = new HttpPost(urlString);
            List<NameValuePair> nameValuePairs = getDefaultParams(context, urlParams);
            
            // The array is sized for every default and caller pair plus one part per file, and i
            // runs on across both loops; with 4 defaults, 2 caller pairs and 3 files there are 9
            // parts, indexes 0 to 8.
            Part[] parts = new Part[nameValuePairs.size() + files.size()];
            int i = 0;
            for(NameValuePair nvp : nameValuePairs)
            {
                // Each pair becomes a text part in list order, so the defaults precede the
                // caller's pairs.
                parts[i] = new StringPart(nvp.getName(), nvp.getValue());
                i++;
            }
            // Map iteration order decides file part order. An empty map sends only text parts, and
            // a null map throws at files.size() above, giving the "9500" error.
            for(Map.Entry<String, byte[]> fileNode : files.entrySet())
            {
                // Every file part shares the field name "file" and is built from the map key and
                // its byte array.
                parts[i] = new FilePart("file", new ByteArrayPartSource(fileNode.getKey(), fileNode.getValue()));
                i++;
            }
            // The multipart entity carries all text and file parts in array order.
            request.setEntity(new MultipartEntity(parts));
            HttpResponse response = httpClient.execute(request);
            
            for (Header h : response.getAllHeaders())
                Log.d("NWHttpRequest", "" + h.getName() + " = " + h.getValue());
            
            int statusCode = response.getStatusLine().getStatusCode();
            Log.d("NWHttpRequest", "Status code = " + statusCode);
            HttpEntity entity = response.getEntity();
            if (entity != null)
            {	// possibly store or act on the response code?
                // Same mapping as the other two methods: 200 reads the body, 403 gives "9000", and
                // any other status gives "9999".
                switch (statusCode)
                {	// TODO: perform error redirection with error page
                    case 200:
                    {	// Response was good continue
                        InputStream instream = entity.getContent();
                        // inputstream is not null then parse it out
                        if(instream != null)
                        {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
                            StringBuilder result = new StringBuilder();
                            
                            String line;
                            while((line = reader.readLine()) != null)
                                result.append(line);
                            
                            // Line breaks in the body are dropped, as in the other methods.
                            resultString = result.toString();
                            Log.d("NWHttpRequest", "resultString = "+resultString);
                        }
                        break;
                    }
                        
                    case 403:
                    {	// Authentication Failure
                        responseMessage.put("statusCode","9000");
                        responseMessage.put("message", "this is an error message");
                        break;
                    }
                        
                    case 401:
                    {	// Unauthorized Client (no security credentials)
                        responseMessage.put("statusCode","9999");
                        responseMessage.put("message", "this is an error message");
                        break;
                    }
                        
                    case 400:
                    {	// Bad Request (semantically incorrect)
                        responseMessage.put("statusCode","9999");
                        responseMessage.put("message", "this is an error message");
                        break;
                    }
                        
                    case 500:
                    {	// Server Error
                        responseMessage.put("statusCode","9999");
                        responseMessage.put("message", "this is an error message");
                        break;
                    }
                        
                    case 503:
                    {	// Service Unavailable
                        responseMessage.put("statusCode","9999");
                        responseMessage.put("message", "this is an error message");
                        break;
                    }
                        
                    default:
                    {	// TODO: Sort through error codes and figure out what went wrong
                        responseMessage.put("statusCode","9999");
                        responseMessage.put("message", "this is an error message");
                        break;
                    }
                }
                // With no entity the result stays null, even for an error status.
                if(statusCode != 200)
                {
                    responseContainer.put("error", responseMessage);
                    resultString = responseContainer.toString();
                }
            }
        }
        
        catch (Exception e)
        {
            // Like the GET method, a failure here returns the "9500" JSON error rather than plain
            // text.
            Log.e("NWHttpRequest", "HTTP MultiPart Post exception:\n" + e.getMessage());
            try
            {
                responseMessage.put("statusCode","9500");
                responseMessage.put("message", "this is an error message");
                responseContainer.put("error", responseMessage);
            }
            catch (JSONException je)
            {
                // If a put fails, responseContainer keeps whatever was added before the failure,
                // and that text is returned.
                je.printStackTrace();
            }
            resultString = responseContainer.toString();
        }
        
        return resultString;
    }
    
    /**
     * Builds a new list with appVersion, deviceId, appId and apiKey first, then all of params in
     * their order; the input list is not changed. A caller pair with one of these names is kept as
     * well, so both are sent. Returns null when the package lookup fails, and a null params throws
     * at addAll.
     */
    private static final List<NameValuePair> getDefaultParams(Context context, List<NameValuePair> params)
    {
        List<NameValuePair> urlParams = new ArrayList<NameValuePair>();
        
        // getDeviceId may return null; it is replaced by an empty string so the deviceId pair is
        // still sent.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
        if (deviceId == null)
        {
            deviceId = "";
        }
        
        Log.d("NWHttpRequest", "Gathering Standard application information");
        Log.d("NWHttpRequest", "Device ID: " + deviceId);
        String versionName;
        try
        {
            PackageManager pm = context.getPackageManager();
            // Flag 0 asks for no extra package details; only versionName is used.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            
            Log.d("NWHttpRequest", "Version Name: " + versionName);
        } catch (Exception e)
        {
            Log.e("NWHttpRequest", "Couldn't find package information in PackageManager", e);
            // Returns null instead of a partial list; the GET and multipart methods then throw
            // inside their try blocks and return the "9500" error.
            return null;
        }
        
        Log.d("NWHttpRequest", "App ID: " + context.getString(R.string.app_id));
        
        // The order of these adds fixes the order of the pairs in the query, form body or
        // multipart parts.
        urlParams.add(new BasicNameValuePair("appVersion", versionName));
        urlParams.add(new BasicNameValuePair("deviceId", deviceId));
        // Both values are read from string resources on each call.
        urlParams.add(new BasicNameValuePair("appId", context.getString(R.string.app_id)));
        urlParams.add(new BasicNameValuePair("apiKey", context.getString(R.string.api_key)));
        
        // The caller's pairs come after the defaults, so the defaults always occupy the first four
        // places.
        urlParams.addAll(params);
        
        Log.d("NWHttpRequest", "Returning new Param list");
        
        return urlParams;
    }
}
