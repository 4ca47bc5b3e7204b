package app.model;

/**
 * Plain holder; the fields are public, so the getters do not stop outside changes.
 */
public class AppConfig {

    public String baseUrl;
    public int maxItems;
    public String apiKey;

    public String indexName;

    public String version;

    public String getBaseUrl() {
        return baseUrl;
    }

    public int getMaxItems() {
        return maxItems;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getIndexName() {
        return indexName;
    }

    public String getVersion() {
        return version;
    }

}
