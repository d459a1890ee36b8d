/*
 * Converts one station object between JSON and Villo, tidying display text on the way in.
 * readVillo walks the object's fields, cleaning the name according to the device locale captured
 * at construction and the address with a regex, while keeping the raw strings alongside.
 * writeVillo emits those raw strings, booleans as "True"/"False" text and the date in ISO form. A
 * written object therefore reads back through the same path and is cleaned afresh instead of
 * twice. read and write just cast to and from Villo.
 */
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

public class VilloTypeAdapter extends TypeAdapter {
    private final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
    private final SimpleDateFormat textDateFormat = new SimpleDateFormat("LLL dd',' yyyy HH:mm:ss", Locale.US);
    /**
     * Taken once from the configuration in the constructor, so later locale changes do not reach
     * an existing adapter.
     */
    private Locale locale;

    public VilloTypeAdapter(Context context) {
        locale = LocaleUtils.fromConfiguration(context.getResources().getConfiguration());
    }

    private String cleanAddress(String address) {
        // Removes the first match of an optional digit, then non-digits, then a dash. For "PLACE A
        // - RUE B" the greedy \D* reaches back to the dash, leaving "RUE B". Text without a dash
        // is returned unchanged.
        address = address.replaceFirst("\\d?\\D*\\s*-\\s*", "");
        return address;
    }

    private void writePosition(JsonWriter writer, ArrayList<Double> values) throws IOException {
        writer.name("position");
        writer.beginArray();
        for (Double value : values) {
            writer.value(value);
        }
        writer.endArray();
    }

    private String cleanName(String name) {
        // Drops the first number-and-dash, then splits on the slash. For example, "42 -
        // GARE/STATION" gives the first part "GARE" and the second part "STATION". With no slash,
        // both parts are the same text.
        name = name.replaceFirst("[0-9]+\\s*-\\s*", "");
        String[] split = name.split("\\s*/\\s*");
        String frenchName = split[0].trim();
        String dutchName = split.length > 1 ? split[1].trim() : frenchName;

        // Copy parenthesis if present.
        if (dutchName.lastIndexOf("(") != -1 && frenchName.lastIndexOf("(") == -1) {
            // Example: a first part "X" and a second part "Y (Z)" turn the first part into "X
            // (Z)", so a French-locale name keeps the bracketed qualifier.
            frenchName = frenchName + " " + dutchName.substring(dutchName.lastIndexOf("("), dutchName.length());
        }

        // Locales are compared with equals, so only these exact ones match. fr_LU, or a plain nl,
        // falls through to the last branch.
        if (locale.equals(Locale.FRENCH) || locale.equals(Locale.FRANCE) || locale.equals(Locale.CANADA_FRENCH) || locale.equals(new Locale("fr", "BE")) || locale.equals(new Locale("fr", "CH"))) {
            name = frenchName;
        } else if (locale.equals(new Locale("nl", "BE")) || locale.equals(new Locale("nl", "NL"))) {
            name = dutchName;
        } else {
            if (frenchName.equals(dutchName)) {
                name = frenchName;
            } else {
                // When the parts differ, slashes in the number-stripped name become line breaks,
                // so both parts show on separate lines.
                name = name.replace("/ ", "\n").replace("/", "\n");
            }
        }
        return name;
    }

    private ArrayList<Double> readPosition(JsonReader reader) throws IOException {
        ArrayList<Double> doubles = new ArrayList<>();
        reader.beginArray();
        // Keeps every number in the array, in order, whatever their count.
        while (reader.hasNext()) {
            doubles.add(reader.nextDouble());
        }
        reader.endArray();
        return doubles;
    }

    public Villo readVillo(JsonReader reader) throws IOException {
        Villo villo = new Villo();
        reader.beginObject();
        while (reader.hasNext()) {
            // Unknown field names are skipped by the default branch. Fields missing from the JSON
            // leave the Villo's defaults untouched.
            switch (reader.nextName()) {
                case "status":
                    villo.setStatus(reader.nextString());
                    break;
                case "contract_name":
                    villo.setContract_name(reader.nextString());
                    break;
                case "name":
                    String name = reader.nextString();
                    villo.setName(cleanName(name));
                    // The raw name is kept so writeVillo can emit it. Writing the cleaned name
                    // instead would run cleanName on already cleaned text at the next read.
                    villo.setOriginalName(name);
                    break;
                case "bonus":
                    // Text other than "True" (any case) means false. If reading it as text throws,
                    // reader.nextBoolean() supplies the value.
                    try {
                        villo.setBonus(reader.nextString().equalsIgnoreCase("True"));
                    } catch (Exception e) {
                        villo.setBonus(reader.nextBoolean());
                    }
                    break;
                case "bike_stands":
                    villo.setBike_stands(reader.nextInt());
                    break;
                case "number":
                    // Stored as a string but read with nextInt. writeVillo writes it back as a
                    // string, which nextInt also accepts.
                    villo.setNumber(String.valueOf(reader.nextInt()));
                    break;
                case "last_update":
                    String date = reader.nextString().trim();
                    // ISO with a numeric offset is tried first, then the textual month form. If
                    // both fail, the date becomes the epoch, Date(0), rather than an error.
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
                    villo.setAvailable_bike_stands(reader.nextInt());
                    break;
                case "banking":
                    try {
                        villo.setBanking(reader.nextString().equalsIgnoreCase("True"));
                    } catch (Exception e) {
                        villo.setBanking(reader.nextBoolean());
                    }
                    break;
                case "available_bikes":
                    villo.setAvailable_bikes(reader.nextInt());
                    break;
                case "address":
                    String address = reader.nextString();
                    villo.setAddress(cleanAddress(address));
                    villo.setOriginalAddress(address);
                    break;
                case "position":
                    villo.setPosition(readPosition(reader));
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();
        return villo;
    }

    public void writeVillo(JsonWriter out, Villo villo) throws IOException {
        out.beginObject();
        out.name("status").value(villo.getStatus());
        out.name("contract_name").value(villo.getContract_name());
        out.name("name").value(villo.getOriginalName());
        out.name("bonus").value(villo.getBonus() ? "True" : "False");
        out.name("bike_stands").value(villo.getBike_stands());
        out.name("number").value(villo.getNumber());
        // Always written in ISO form, so a re-read hits the first parser.
        out.name("last_update").value(isoDateFormat.format(villo.getLast_update()));
        out.name("available_bike_stands").value(villo.getAvailable_bike_stands());
        out.name("banking").value(villo.getBanking() ? "True" : "False");
        out.name("available_bikes").value(villo.getAvailable_bikes());
        out.name("address").value(villo.getOriginalAddress());
        writePosition(out, villo.getPosition());
        out.endObject();
    }

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        // Any value that is not a Villo throws ClassCastException here.
        writeVillo(out, (Villo) value);
    }

    @Override
    public Object read(JsonReader reader) throws IOException {
        return readVillo(reader);
    }
}
