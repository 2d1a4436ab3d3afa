/*
 * Loads version.xml from the product path and parses its name and version entries with
 * PullParserReader. Each entry is stored as a FileTable row through an ORMLite DAO, and then every
 * row in that table is queried and deleted one by one.
 */
package com.zalvono.finance.update.sax;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.zalvono.finance.comp.single.common.Path;
import com.zalvono.finance.update.database.DataBaseHelper;
import com.zalvono.finance.update.database.FileTable;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

public class SaveDataInfor {
    PullParserReader pullParserReader;
    /**
     * Still holds the parsed entries after getInformation returns, so callers can read them.
     */
    public List<DataInformation> listinfor;
    public void getInformation(Context main){
        if (pullParserReader == null) {
            pullParserReader = new PullParserReader();
        }
        try {
            File readFile = new File(Path.getProductPath()+"/version.xml");
            FileInputStream fileIn = new FileInputStream(readFile);
            DataBaseHelper dbHelper=new DataBaseHelper(main);
            // readXMLPull closes fileIn itself and returns null on a parse failure, which makes
            // the loop below throw NullPointerException into the catch.
            listinfor = pullParserReader.readXMLPull(fileIn);
            Dao<FileTable,Integer> fileDao=dbHelper.getFileDataDao();
            for(DataInformation datainfor:listinfor){
                String name = datainfor.getName();
                String version = datainfor.getVersion();
                FileTable filetable = new FileTable(name,version);
                fileDao.create(filetable);
            }
            // Runs after the inserts, so the rows created above are deleted along with any that
            // were already there.
            List<FileTable> file = fileDao.queryForAll();
            for(int i = 0; i < file.size(); i++){
                fileDao.delete(file.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, from opening the file to a DAO call, ends the method here with only a
            // log entry.
            Log.d("UpdateMainActivity", "出现异常：" + e.toString());
        }
    }
}
