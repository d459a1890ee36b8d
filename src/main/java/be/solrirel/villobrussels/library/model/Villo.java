/*
 * A Villo holds one station's counts, status, texts, update time and position. From these it works
 * out what the screens show: marker icon, status and availability colours, one-line title, a
 * Location and static map addresses. It is Parcelable, with the field order kept the same in the
 * constructor and writeToParcel. equals and hashCode cover every field.
 */
package be.solrirel.villobrussels.library.model;

import android.content.Context;
import android.content.res.ColorStateList;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import be.solrirel.villobrussels.library.R;
import be.solrirel.villobrussels.library.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The fields of one station. VilloTypeAdapter fills it from JSON; name and address hold the
 * cleaned text, originalName and originalAddress the raw values it writes back.
 */
public class Villo implements Parcelable {

    /**
     * Below this many bikes or stands, the count is shown as "few".
     */
    private static final int FEW_THRESHOLD = 5;
    /**
     * The static map service serves at most 640 pixels per side.
     */
    private static final int STATIC_MAP_MAX_SIZE = 640;
    /**
     * Sent unchanged as the zoom parameter of every static map address.
     */
    private static final int STATIC_MAP_ZOOM = 16;

    // A key absent from the JSON leaves its field null, and gson then leaves it out when the
    // favorites are written. position starts empty, as writePosition needs a list.
    private String status;
    private String contract_name;
    private String name;
    private String originalName;
    private boolean bonus;
    private int bike_stands;
    private String number;
    private Date last_update;
    private int available_bike_stands;
    private boolean banking;
    private int available_bikes;
    private String address;
    private String originalAddress;
    private ArrayList<Double> position = new ArrayList<>();

    public Villo() {
    }

    /**
     * Must read exactly the order writeToParcel writes. A new field has to be added at the same
     * place in both.
     */
    protected Villo(Parcel in) {
        status = in.readString();
        contract_name = in.readString();
        name = in.readString();
        originalName = in.readString();
        bonus = in.readByte() != 0;
        bike_stands = in.readInt();
        number = in.readString();
        // -1 stands for a null date.
        long lastUpdate = in.readLong();
        last_update = lastUpdate == -1 ? null : new Date(lastUpdate);
        available_bike_stands = in.readInt();
        banking = in.readByte() != 0;
        available_bikes = in.readInt();
        address = in.readString();
        originalAddress = in.readString();
        // createDoubleArray reads the length-prefixed array from writeDoubleArray, so an empty
        // position comes back as an empty list.
        double[] values = in.createDoubleArray();
        position = new ArrayList<>();
        for (double value : values) {
            position.add(value);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeString(contract_name);
        dest.writeString(name);
        dest.writeString(originalName);
        dest.writeByte((byte) (bonus ? 1 : 0));
        dest.writeInt(bike_stands);
        dest.writeString(number);
        dest.writeLong(last_update == null ? -1 : last_update.getTime());
        dest.writeInt(available_bike_stands);
        dest.writeByte((byte) (banking ? 1 : 0));
        dest.writeInt(available_bikes);
        dest.writeString(address);
        dest.writeString(originalAddress);
        // Unboxing each Double means a null element in position would throw here.
        double[] values = new double[position.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = position.get(i);
        }
        dest.writeDoubleArray(values);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Villo> CREATOR = new Creator<Villo>() {
        @Override
        public Villo createFromParcel(Parcel in) {
            return new Villo(in);
        }

        @Override
        public Villo[] newArray(int size) {
            return new Villo[size];
        }
    };

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getContract_name() {
        return contract_name;
    }

    public void setContract_name(String contract_name) {
        this.contract_name = contract_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOriginalName() {
        return originalName;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    public boolean getBonus() {
        return bonus;
    }

    public void setBonus(boolean bonus) {
        this.bonus = bonus;
    }

    public int getBike_stands() {
        return bike_stands;
    }

    public void setBike_stands(int bike_stands) {
        this.bike_stands = bike_stands;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Date getLast_update() {
        return last_update;
    }

    public void setLast_update(Date last_update) {
        this.last_update = last_update;
    }

    public int getAvailable_bike_stands() {
        return available_bike_stands;
    }

    public void setAvailable_bike_stands(int available_bike_stands) {
        this.available_bike_stands = available_bike_stands;
    }

    public boolean getBanking() {
        return banking;
    }

    public void setBanking(boolean banking) {
        this.banking = banking;
    }

    public int getAvailable_bikes() {
        return available_bikes;
    }

    public void setAvailable_bikes(int available_bikes) {
        this.available_bikes = available_bikes;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getOriginalAddress() {
        return originalAddress;
    }

    public void setOriginalAddress(String originalAddress) {
        this.originalAddress = originalAddress;
    }

    public ArrayList<Double> getPosition() {
        return position;
    }

    public void setPosition(ArrayList<Double> position) {
        this.position = position;
    }

    /**
     * Only the exact status "OPEN" counts as open, as on the detail screen.
     */
    private boolean isOpen() {
        return "OPEN".equals(status);
    }

    /**
     * The name on one line: the two language parts that cleanName puts on separate lines are
     * joined with " / ".
     */
    public String getTitleName() {
        // For example "Gare\nStation" becomes "Gare / Station"; a name with no line break is
        // returned unchanged.
        return name == null ? null : name.replace("\n", " / ");
    }

    /**
     * Built from position [lat, lng]. Returns null when the position is missing.
     */
    public Location getLocation() {
        // One coordinate or none gives null. Only the first two entries are used, as latitude then
        // longitude.
        if (position.size() < 2) {
            return null;
        }
        Location location = new Location("villo");
        location.setLatitude(position.get(0));
        location.setLongitude(position.get(1));
        return location;
    }

    /**
     * The theme's colorPrimary when open, red when closed.
     */
    public int getStatusColor(Context context) {
        if (!isOpen()) {
            return ContextCompat.getColor(context, R.color.red_villo);
        }
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, data holds the colour when the theme's colorPrimary is a plain
        // colour value.
        context.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        return typedValue.data;
    }

    public ColorStateList getNameSelector(Context context) {
        return ColorStateList.valueOf(getStatusColor(context));
    }

    /**
     * Follows DateUtils.getTimeAgoColor: primary when recent, orange then red as the data ages.
     */
    public ColorStateList getLastUpdateTextSelector(Context context) {
        return ColorStateList.valueOf(DateUtils.getTimeAgoColor(context, last_update));
    }

    public int getAvailableBikeColor() {
        // Returns a colour resource id and not a colour, so the caller still has to resolve it,
        // for example with ContextCompat.getColor.
        return getAvailabilityColor(available_bikes);
    }

    public int getAvailableParkingColor() {
        return getAvailabilityColor(available_bike_stands);
    }

    /**
     * Colour resource for a count: red for none, orange for few, green for enough.
     */
    private static int getAvailabilityColor(int count) {
        // With FEW_THRESHOLD 5: 0 gives red, 1 to 4 give orange, and 5 or more give green.
        // Negative counts also count as none.
        if (count <= 0) {
            return R.color.red_villo;
        } else if (count < FEW_THRESHOLD) {
            return R.color.orange_villo;
        } else {
            return R.color.availability_enough;
        }
    }

    /**
     * Map marker: closed, no bike to take, or bikes available.
     */
    public int getIcon() {
        if (!isOpen()) {
            return R.drawable.marker_closed;
        } else if (available_bikes <= 0) {
            return R.drawable.marker_empty;
        } else {
            return R.drawable.marker_available;
        }
    }

    /**
     * A map as wide as the screen (at most 640 pixels) and half as high.
     */
    public String getStaticMapUrl(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // A 1080-pixel-wide screen gives 640x320, and a 480-pixel one gives 480x240.
        int width = Math.min(metrics.widthPixels, STATIC_MAP_MAX_SIZE);
        return buildStaticMapUrl(context, width, width / 2);
    }

    /**
     * A square map of size x size pixels.
     */
    public String getStaticMapUrl(Context context, int size) {
        return buildStaticMapUrl(context, size, size);
    }

    /**
     * Centred on the station, with one marker in the status colour. The base address is read from
     * the system property "villo.staticmap.url".
     */
    private String buildStaticMapUrl(Context context, int width, int height) {
        String baseUrl = System.getProperty("villo.staticmap.url", "https://maps.googleapis.com/maps/api/staticmap");
        String center = "";
        if (position.size() >= 2) {
            // Locale.US keeps the decimal point, since French or Dutch locales would write a comma
            // that breaks the pair. %f gives six decimals, so 50.85 becomes "50.850000". With no
            // position, center stays empty and so does the marker location.
            center = String.format(Locale.US, "%f,%f", position.get(0), position.get(1));
        }
        // The mask drops the alpha byte so only six hex digits remain: 0xFF123456 becomes
        // "0x123456".
        String markerColor = String.format(Locale.US, "0x%06X", getStatusColor(context) & 0xFFFFFF);
        // %7C is the URL-encoded "|" that separates the marker style from its location.
        return baseUrl + "?center=" + center + "&zoom=" + STATIC_MAP_ZOOM + "&size=" + width + "x" + height
                + "&markers=color:" + markerColor + "%7C" + center;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Villo villo = (Villo) o;

        // Every field takes part, unlike Record, so two snapshots of one station differ as soon as
        // a count or the update time changes.
        if (bonus != villo.bonus) return false;
        if (bike_stands != villo.bike_stands) return false;
        if (available_bike_stands != villo.available_bike_stands) return false;
        if (banking != villo.banking) return false;
        if (available_bikes != villo.available_bikes) return false;
        if (status != null ? !status.equals(villo.status) : villo.status != null) return false;
        if (contract_name != null ? !contract_name.equals(villo.contract_name) : villo.contract_name != null)
            return false;
        if (name != null ? !name.equals(villo.name) : villo.name != null) return false;
        if (originalName != null ? !originalName.equals(villo.originalName) : villo.originalName != null)
            return false;
        if (number != null ? !number.equals(villo.number) : villo.number != null) return false;
        if (last_update != null ? !last_update.equals(villo.last_update) : villo.last_update != null)
            return false;
        if (address != null ? !address.equals(villo.address) : villo.address != null) return false;
        if (originalAddress != null ? !originalAddress.equals(villo.originalAddress) : villo.originalAddress != null)
            return false;
        return position.equals(villo.position);
    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals with the usual 31 multiplier, so equal objects always
        // hash alike.
        int result = status != null ? status.hashCode() : 0;
        result = 31 * result + (contract_name != null ? contract_name.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (originalName != null ? originalName.hashCode() : 0);
        result = 31 * result + (bonus ? 1 : 0);
        result = 31 * result + bike_stands;
        result = 31 * result + (number != null ? number.hashCode() : 0);
        result = 31 * result + (last_update != null ? last_update.hashCode() : 0);
        result = 31 * result + available_bike_stands;
        result = 31 * result + (banking ? 1 : 0);
        result = 31 * result + available_bikes;
        result = 31 * result + (address != null ? address.hashCode() : 0);
        result = 31 * result + (originalAddress != null ? originalAddress.hashCode() : 0);
        result = 31 * result + position.hashCode();
        return result;
    }
}
