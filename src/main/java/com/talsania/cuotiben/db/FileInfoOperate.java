/*
 * Singleton gateway that stores and loads FileInfo rows through LitePal's DataSupport, by id, by
 * path, in batches, or as the first or last row.
 */
package com.talsania.cuotiben.db;

import com.talsania.cuotiben.beans.FileInfo;

import java.util.List;

import org.litepal.crud.DataSupport;

public class FileInfoOperate implements DbOperate<FileInfo> {

    private static FileInfoOperate mInstance = null;

    /**
     * Creates the shared instance lazily on the first call; later calls return that same object.
     */
    public static FileInfoOperate getInstance(){
        if (mInstance == null){
            synchronized (FileInfoOperate.class){
                mInstance = new FileInfoOperate();
            }
        }
        return mInstance;
    }

    private FileInfoOperate(){}

    @Override
    public long add(FileInfo fileInfo) {
        fileInfo.save();
        // The id is read after save() so that it reflects the stored row.
        return fileInfo.getId();
    }

    public void add(List<FileInfo> fileInfos){
        // Saves the whole list in one LitePal call instead of calling save() on each item.
        DataSupport.saveAll(fileInfos);
    }

    @Override
    public void delete(long id) {
        DataSupport.delete(FileInfo.class,id);
    }

    @Override
    public void delete(FileInfo fileInfo) {
        fileInfo.delete();
    }

    @Override
    public void update(FileInfo fileInfo) {
        fileInfo.update(fileInfo.getId());
    }

    @Override
    public FileInfo find(long id) {
        return DataSupport.find(FileInfo.class, id);
    }

    public FileInfo find(String path){
        FileInfo ret = null;
        // Rows are matched on the path column; if several share a path only the first returned is
        // used, and no match yields null.
        List<FileInfo> list = DataSupport.where("path = ?",path).find(FileInfo.class);
        if(list != null && !list.isEmpty()){
            ret = list.get(0);
        }
        return ret;
    }

    @Override
    public FileInfo findFirst() {
        return DataSupport.findFirst(FileInfo.class);
    }

    @Override
    public FileInfo findLast() {
        return DataSupport.findLast(FileInfo.class);
    }
}
