/*
 * Singleton gateway for UploadTask rows through LitePal; its lookups load associated models
 * eagerly, and clear() removes tasks that finished successfully.
 */
package com.talsania.cuotiben.db;

import com.talsania.cuotiben.beans.UploadTask;

import java.util.List;

import org.litepal.crud.DataSupport;

public class UploadTaskOperate implements DbOperate<UploadTask>{

    private static UploadTaskOperate mInstance = null;

    public static UploadTaskOperate getInstance(){
        if (mInstance == null){
            synchronized (UploadTaskOperate.class){
                mInstance = new UploadTaskOperate();
            }
        }
        return mInstance;
    }

    private UploadTaskOperate(){}

    @Override
    public long add(UploadTask uploadTask) {
        uploadTask.save();
        return uploadTask.getId();
    }

    @Override
    public void delete(long id) {
        DataSupport.delete(UploadTask.class,id);
    }

    @Override
    public void delete(UploadTask uploadTask) {
        uploadTask.delete();
    }

    @Override
    public void update(UploadTask uploadTask) {
        uploadTask.update(uploadTask.getId());
    }

    @Override
    public UploadTask find(long id) {
        // The true flag makes LitePal load the task's associated models along with it, so callers
        // get them filled in.
        return DataSupport.find(UploadTask.class, id,true);
    }

    public UploadTask find(String name){
        UploadTask ret = null;
        // Looks the task up by its name column, eagerly like find(id); the first match wins, and
        // no match gives null.
        List<UploadTask> list = DataSupport.where("name = ?",name).find(UploadTask.class,true);
        if(list!=null && !list.isEmpty()){
            ret = list.get(0);
        }
        return ret;
    }

    public List<UploadTask> clear(){
        // Selects every task whose isSucceed column is stored as 1, deletes each row, and returns
        // the deleted tasks so callers can still see what was removed.
        List<UploadTask> list = DataSupport.where("isSucceed = ?","1").find(UploadTask.class);
        for (UploadTask task : list){
            task.delete();
        }
        return list;
    }

    @Override
    public UploadTask findFirst() {
        return DataSupport.findFirst(UploadTask.class,true);
    }

    @Override
    public UploadTask findLast() {
        return DataSupport.findLast(UploadTask.class,true);
    }
}
