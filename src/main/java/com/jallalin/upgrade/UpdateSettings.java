package com.jallalin.upgrade;

public final class UpdateSettings {

    private final String packageName;

    /**
     * Defaults: prompt shown, not silent. The base URL can be set with the system property
     * com.jallalin.upgrade.baseUrl.
     */
    private String baseUrl = System.getProperty("com.jallalin.upgrade.baseUrl", "https://my.jallalin.com");

    private boolean showPrompt = true;
    private boolean silent = false;

    private String promptMessage = "An upgrade for this app is available.  Would you like to download it now?";

    /**
     * The package name is fixed once the object is built.
     */
    public UpdateSettings(String packageName) {
        this.packageName = packageName;
    }


    final boolean isShowPrompt() {

        return showPrompt;
    }

    final String getPackageName() {
        return packageName;
    }

    final String getBaseUrl() {
        return baseUrl;
    }
}
