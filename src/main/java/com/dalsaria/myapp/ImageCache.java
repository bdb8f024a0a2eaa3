/*
 * Caches bitmaps for the whole process, keyed by file name. load checks the two tables and, on a
 * miss, reads the file from Config.SD_PATH or from the assets "image/" folder. It decodes as
 * RGB_565 unless the name was registered for ARGB_8888, then stores the result. The cache table
 * also serves as the lock for load, put, remove, removeAll and saveImage.
 */
package com.dalsaria.myapp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Hashtable;

public class ImageCache {

    /**
     * cache can be emptied by removeAll and remove, while noRemoveCache holds names in noRemove and
     * is never cleared here.
     */
    private static Hashtable<String,Bitmap> cache=new Hashtable<String,Bitmap>();

    /**
     * noRemove changes after init only through the set returned by getNoRemove; argb8888Names
     * changes only through putRGB8888.
     */
    private static final String[] NO_REMOVE_NAMES={};
    private static final String[] ARGB_8888_NAMES={};
    private static Hashtable<String,Bitmap> noRemoveCache=new Hashtable<String,Bitmap>();
    private static HashSet<String> noRemove;
    private static HashSet<String> argb8888Names;

    /**
     * Must run before load or readImage, which use noRemove and argb8888Names and fail while they
     * are null. Both arrays are empty, so both sets start empty.
     */
    public static void init(){
        if(noRemove==null){
            noRemove=new HashSet<String>();
            for(int i=0;i<NO_REMOVE_NAMES.length;i++){
                noRemove.add(NO_REMOVE_NAMES[i]);
            }
        }

        if(argb8888Names==null){
            //需要ARGB_8888格式的图片
            argb8888Names=new HashSet<String>();
            for(int i=0;i<ARGB_8888_NAMES.length;i++){
                argb8888Names.add(ARGB_8888_NAMES[i]);
            }
        }
    }

    /**
     * Always writes to cache, even for a name in noRemove, and replaces any bitmap already stored
     * under that name.
     */
    public static void put(String name,Bitmap img){
        synchronized (cache) {
            cache.put(name, img);
        }
    }

    /**
     * Not synchronized itself; load calls it while holding the cache lock. noRemoveCache is searched
     * first.
     */
    private static Bitmap get(String name){
        if(name==null)return null;

        if(noRemoveCache.containsKey(name)){
            return noRemoveCache.get(name);
        }

        if(cache.containsKey(name)){
            return cache.get(name);
        }
        return null;
    }

    public static Bitmap load(String name){
        synchronized(cache){ //多线程，那么就要同步
            if(name==null)return null;
            Bitmap img=get(name);
            if(img==null){
                img=readImage(name);
                // A failed read is not cached, so each later load of that name tries the read
                // again.
                if(img==null)return null;
                if(noRemove.contains(name)){
                    noRemoveCache.put(name, img);
                }
                else {
                    cache.put(name, img);
                }
            }
            return img;
        }
    }

    public static Bitmap readImage(String name){
        InputStream is=null;
        Bitmap img=null;
        try{
            // A file of the same name in Config.SD_PATH takes precedence over the bundled asset.
            File f = new File(Config.SD_PATH,name);
            if(f.exists()){
                is=new FileInputStream(f);
            }else{
                // Opening a missing asset throws; the catch below turns that into a null result.
                is=MainActivity.getInstance().getAssets().open("image/"+name);
            }
            if(is==null)return null;
            BitmapFactory.Options opt;
            if(argb8888Names.contains(name)){
                opt=new BitmapFactory.Options();
                opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
                opt.inPurgeable = true;
                opt.inInputShareable = true;
            }
            else{
                opt=new BitmapFactory.Options();
                // RGB_565 uses 2 bytes per pixel, half of ARGB_8888, and keeps no alpha channel.
                opt.inPreferredConfig = Bitmap.Config.RGB_565;
                opt.inPurgeable = true;
                opt.inInputShareable = true;
            }
            img=BitmapFactory.decodeStream(is,null,opt);
        }catch (Exception e) {
            e.printStackTrace();
        }finally{
            try{
                // If no stream was opened, is is still null here, and the resulting exception is
                // swallowed.
                is.close();
            }catch(Exception e){}
        }
        return img;
    }

    public static void removeAll(){
        synchronized (cache) {
            cache.clear();
            // System.gc only asks for a collection; it does not force the freed bitmaps to be
            // reclaimed.
            System.gc();
        }
    }

    public static void saveImage(Bitmap img,String name) {
        try {
            synchronized (cache) {
                // saveImage overwrites SD_PATH/name as a PNG; PNG is lossless, so the quality
                // value 100 has no effect. It leaves the cache alone, so load keeps returning any
                // bitmap already cached under that name until it is removed.
                File f = new File(Config.SD_PATH + "/" + name);
                if(!f.exists()){
                    f.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(f);
                if (fos != null) {
                    img.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.close();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public static void remove(String name){
        synchronized (cache) {
            cache.remove(name);
        }
    }
    public static HashSet<String> getNoRemove() {
        return noRemove;
    }

    public static void putRGB8888(String name)
    {
        // Needs init to have run first. It affects only later reads, so a bitmap already cached
        // under this name keeps its old format.
        argb8888Names.add(name);
    }
}
