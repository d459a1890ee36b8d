package be.solrirel.villobrussels.library.json;

import android.content.Context;

import be.solrirel.villobrussels.library.model.Villo;
import be.solrirel.villobrussels.library.util.LocaleUtils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Maps one station object to a Villo and back. The cleaned name and address are derived on read,
 * but the raw values are kept and written back, so reading this adapter's own output gives the
 * same result.
 */
public class VilloTypeAdapter extends TypeAdapter {
    /**
     * The formatters belong to the adapter instance. SimpleDateFormat holds mutable state, so one
     * adapter must not parse on several threads at once.
     */
    private final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
    private final SimpleDateFormat textDateFormat = new SimpleDateFormat("LLL dd',' yyyy HH:mm:ss", Locale.US);
    private Locale locale;

    public VilloTypeAdapter(Context context) {
        locale = LocaleUtils.fromConfiguration(context.getResources().getConfiguration());
    }

    /**
     * Only the first match is removed. \D* is greedy, so "AVENUE A - LAAN A" becomes "LAAN A" and
     * "A - B - C" becomes "C".
     */
    private String cleanAddress(String address) {
        address = address.replaceFirst("\\d?\\D*\\s*-\\s*", "");
        return address;
    }

    private void writePosition(JsonWriter writer, ArrayList<Double> values) throws IOException {
        writer.a("position");
        writer.b();
        for (Double value : values) {
            writer.a(value);
        }
        writer.c();
    }

    /**
     * Strips a leading number and dash, then splits on "/". For example, "12 - GARE/STATION" gives
     * "GARE" and "STATION". Without a slash, both parts are equal.
     */
    private String cleanName(String name) {
        name = name.replaceFirst("[0-9]+\\s*-\\s*", "");
        String[] split = name.split("\\s*/\\s*");
        String platformSpecificName = split[0].trim();
        String localeSpecificName = split.length > 1 ? split[1].trim() : platformSpecificName;

        // Copy parenthesis if present.
        if (localeSpecificName.lastIndexOf("(") != -1 && platformSpecificName.lastIndexOf("(") == -1) {
            // A trailing parenthesised part found only in the second part is appended to the
            // first, so "A/B (C)" gives "A (C)".
            platformSpecificName = platformSpecificName + " " + localeSpecificName.substring(localeSpecificName.lastIndexOf("("), localeSpecificName.length());
        }

        // Locale.equals needs an exact match, so plain "fr" and the listed regions take the first
        // part, while a region such as fr_LU falls to the last branch.
        if (locale.equals(Locale.FRENCH) || locale.equals(Locale.FRANCE) || locale.equals(Locale.CANADA_FRENCH) || locale.equals(new Locale("fr", "BE")) || locale.equals(new Locale("fr", "CH"))) {
            name = platformSpecificName;
        } else if (locale.equals(new Locale("nl", "BE")) || locale.equals(new Locale("nl", "NL"))) {
            // Only nl_BE and nl_NL take the second part. Plain "nl" does not.
            name = localeSpecificName;
        } else {
            if (platformSpecificName.equals(localeSpecificName)) {
                name = platformSpecificName;
            } else {
                // Shows both parts on separate lines, as in "GARE\nSTATION". The parenthesis copy
                // above is not used here.
                name = name.replace("/ ", "\n").replace("/", "\n");
            }
        }
        return name;
    }

    private ArrayList<Double> readPosition(JsonReader reader) throws IOException {
        ArrayList<Double> doubles = new ArrayList<>();
        reader.a();
        while (reader.e()) {
            doubles.add(reader.k());
        }
        reader.b();
        return doubles;
    }

    /**
     * Keys may arrive in any order. A field whose key is absent is left as Villo sets it.
     */
    public Villo readVillo(JsonReader reader) throws IOException {
        Villo villo = new Villo();
        reader.c();
        while (reader.e()) {
            switch (reader.g()) {
                case "status":
                    villo.setStatus(reader.h());
                    break;
                case "contract_name":
                    villo.setContract_name(reader.h());
                    break;
                case "name":
                    // writeVillo writes the raw name, so cleanName is never applied to already
                    // cleaned text.
                    String name = reader.h();
                    villo.setName(cleanName(name));
                    villo.setOriginalName(name);
                    break;
                case "bonus":
                    // Text other than "True" (any case) means false. If reading it as text throws,
                    // reader.i() supplies the value.
                    try {
                        villo.setBonus(reader.h().equalsIgnoreCase("True"));
                    } catch (Exception e) {
                        villo.setBonus(reader.i());
                    }
                    break;
                case "bike_stands":
                    villo.setBike_stands(reader.m());
                    break;
                case "number":
                    villo.setNumber(String.valueOf(reader.m()));
                    break;
                case "last_update":
                    // Tried against the ISO pattern first, then the text pattern. If both fail,
                    // the date becomes Date(0). writeVillo always writes the ISO form.
                    String date = reader.h().trim();
                    try {
                        villo.setLast_update(isoDateFormat.parse(date));
                    } catch (ParseException e1) {
                        try {
                            villo.setLast_update(textDateFormat.parse(date));
                        } catch (ParseException e2) {
                            villo.setLast_update(new Date(0));
                        }
                    }
                    break;
                case "available_bike_stands":
                    villo.setAvailable_bike_stands(reader.m());
                    break;
                case "banking":
                    try {
                        villo.setBanking(reader.h().equalsIgnoreCase("True"));
                    } catch (Exception e) {
                        villo.setBanking(reader.i());
                    }
                    break;
                case "available_bikes":
                    villo.setAvailable_bikes(reader.m());
                    break;
                case "address":
                    String address = reader.h();
                    villo.setAddress(cleanAddress(address));
                    villo.setOriginalAddress(address);
                    break;
                case "position":
                    villo.setPosition(readPosition(reader));
                    break;
                default:
                    reader.n();
            }
        }
        reader.d();
        return villo;
    }

    public void writeVillo(JsonWriter out, Villo villo) throws IOException {
        out.d();
        out.a("status").b(villo.getStatus());
        out.a("contract_name").b(villo.getContract_name());
        out.a("name").b(villo.getOriginalName());
        out.a("bonus").b(villo.getBonus() ? "True" : "False");
        out.a("bike_stands").a(villo.getBike_stands());
        out.a("number").b(villo.getNumber());
        out.a("last_update").b(isoDateFormat.format(villo.getLast_update()));
        out.a("available_bike_stands").a(villo.getAvailable_bike_stands());
        out.a("banking").b(villo.getBanking() ? "True" : "False");
        out.a("available_bikes").a(villo.getAvailable_bikes());
        out.a("address").b(villo.getOriginalAddress());
        writePosition(out, villo.getPosition());
        out.e();
    }

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        writeVillo(out, (Villo) value);
    }

    @Override
    public Object read(JsonReader reader) throws IOException {
        return readVillo(reader);
    }
}
