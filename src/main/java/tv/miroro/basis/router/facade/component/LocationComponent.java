package tv.miroro.basis.router.facade.component;

/**
 * Device location fixes.
 */
public interface LocationComponent extends BaseComponent {
    void setLocationListener(OnLocationListener listener);

    Location getCurrentLocation();

    void startLocation();

    void stopLocation();

    /**
     * The last fix: coordinate type, "longitude,latitude" and accuracy radius in metres.
     */
    class Location {
        public String coorType;
        public String gps;
        public float radius;
    }

    interface OnLocationListener {
        void setLocation(String coorType, String gps, float radius);
    }
}
