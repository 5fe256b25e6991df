/*
 * Keeps one list of records in memory and mirrors it as a JSON array in a file inside a private
 * app directory. loadAll replaces the list with the file's contents, or with an empty list if it
 * can't. update overwrites the file with the current list, and the other methods work on the list
 * in between. Nothing is written until update is called.
 */
package com.sellalio.sellalio.data;

import android.content.Context;

import com.google.gson.Gson;
import com.sellalio.sellalio.utilities.IOHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataManager<T> {
    protected String fileName;
    protected List<T> records = new ArrayList<>();
    private String folderName;
    /**
     * Array type handed to Gson, since the generic T is erased and Gson needs a concrete class to
     * build the records.
     */
    private Class<T[]> arrayClass;

    public DataManager(String folderName, String fileName, Class<T[]> arrayClass) {
        this.folderName = folderName;
        this.fileName = fileName;

        this.arrayClass = arrayClass;
    }

    public void loadAll(Context context) {
        FileInputStream in = null;

        try {
            // getDir returns a directory private to the app, creating it if needed.
            File dir = context.getDir(folderName, Context.MODE_PRIVATE);
            File file = new File(dir, fileName);


            if(!dir.exists()) dir.mkdirs();

            in = new FileInputStream(file);

        } catch (FileNotFoundException e) {
            // A missing file, as before the first update, gives an empty list.
            records = new ArrayList<>();
        }

        if(in != null) {
            String json = IOHelper.convertStreamToString(in);
            Gson gson = new Gson();

            try {
                records = new ArrayList<>(Arrays.asList(gson.fromJson(json, arrayClass)));
            } catch (RuntimeException e) {
                // An empty or broken file gives an empty list, as a missing one does.
                records = new ArrayList<>();
            }

            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void addRecord(T record) {
        records.add(record);
    }

    public void removeRecord(T record) {
        records.remove(record);
    }

    /**
     * Returns the live list, so changes made through it are saved by the next update.
     */
    public List<T> getRecords() {
        return records;
    }

    public void setRecords(List<T> records) {
        // Stores the given list itself without copying it, so later changes to that list show up
        // here and in the next update.
        this.records = records;
    }

    public void update(Context context) {
        FileOutputStream out = null;

        try {
            File dir = context.getDir(folderName, Context.MODE_PRIVATE);
            File file = new File(dir, fileName);

            if(!dir.exists()) dir.mkdirs();

            out = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            // If the file can't be opened, nothing is written and the old file stays as it was.
            e.printStackTrace();
            return;
        }

        Gson gson = new Gson();

        try {
            // Serializes the whole list as one JSON array; opening the stream emptied the file, so
            // records removed since the last save are gone from it.
            out.write(gson.toJson(records.toArray()).getBytes());
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
