package shark;

import java.util.Map;

/**
 * Stand-in for a cloud API SDK's request: what Tc3Signer signs (service, host, region, action,
 * version, timestamp in seconds, the caller's key pair and the JSON body).
 */
public class ApiRequest {
    public String service;
    public String host;
    public String region;
    public String action;
    public String version;
    public long timestamp;
    public String secretId;
    public String secretKey;
    public Map payload;

    public Map getPayload() {
        return payload;
    }
}
