package org.ta.easy.instances;

import android.content.Context;
import android.net.Uri;

/**
 * The taxi service the app works with: its address and API level, the values its description
 * gives, and the state that the order screens share.
 */
public class TaxiService {
    private static final TaxiService INSTANCE = new TaxiService();

    private int id;
    private String ip;
    private int api;
    private String currency = "";
    private int brandColor;
    private String city;
    private boolean isNewOrderActivity;
    private TaxiServiceSettings settings = new TaxiServiceSettings();
    // "-1" until the server gives the route of the current calculation
    private volatile String id_route = "-1";
    private volatile int sizeId_route;
    private int cartype;
    private double proposePrice;

    public static TaxiService getInstance() {
        return INSTANCE;
    }

    /**
     * A new builder for the service's client endpoint on each call.
     */
    public Uri.Builder getServiceUri() {
        return new Uri.Builder().scheme("https").authority(ip).path("taxi/client_app/get_taxi_light.php");
    }

    /**
     * The full URL of an image path on the service's host.
     */
    public String getUrlString(String path) {
        return "http://" + ip + (path.startsWith("/") ? "" : "/") + path;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getApi() {
        return api;
    }

    public void setApi(int api) {
        this.api = api;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getBrandColor() {
        return brandColor;
    }

    public void setBrandColor(int brandColor) {
        this.brandColor = brandColor;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public boolean get_isNewOrderActivity() {
        return isNewOrderActivity;
    }

    public void set_isNewOrderActivity(Context context, boolean isNew) {
        isNewOrderActivity = isNew;
    }

    public TaxiServiceSettings getSettings() {
        return settings;
    }

    public void setSettings(TaxiServiceSettings settings) {
        this.settings = settings;
    }

    public String getId_route() {
        return id_route;
    }

    public void setId_route(String id_route, int size) {
        this.sizeId_route = size;
        this.id_route = id_route;
    }

    public int getSizeId_route() {
        return sizeId_route;
    }

    public int get_Cartype() {
        return cartype;
    }

    public void set_Cartype(int cartype) {
        this.cartype = cartype;
    }

    public double get_ProposePrice() {
        return proposePrice;
    }

    public void set_ProposePrice(double proposePrice) {
        this.proposePrice = proposePrice;
    }
}
