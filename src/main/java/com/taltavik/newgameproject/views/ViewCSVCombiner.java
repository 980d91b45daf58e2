/*
 * Gathers every file under Configs/ into one CombinedCSV.csv, then reads that file back into
 * per-file key/value sections, all from the constructor. scanConfigFolder walks the folder
 * depth-first, and writeFileSection appends each file between a start and an end marker with a
 * Path line. loadCombinedCsv parses those blocks, keyed by path, and logSections prints each
 * collected file with its section. The output file is truncated first, so each run starts from an
 * empty combined file.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

import java.io.IOException;

public class ViewCSVCombiner extends GameView {
    public boolean isDisposed = false;
    public ArrayList<String> csvPaths;
    public String outputFileName;
    public FileHandle outputWriter;
    /**
     * The outer key is the path from a block's Path line; the inner map holds the first column to
     * the second column of each data row.
     */
    public DictionaryKeyValue<String, DictionaryKeyValue<String, String>> sections;

    public ViewCSVCombiner() {
        viewId = 521;
        this.csvPaths = new ArrayList<>();
        this.outputFileName = "CombinedCSV.csv";
        this.sections = new DictionaryKeyValue<>();
        this.outputWriter = new FileHandle(this.outputFileName);
        this.outputWriter.writeString("", false);
        this.collectConfigs("Configs/");
        this.loadCombinedCsv();
        this.logSections();
    }

    /**
     * Block layout the parser relies on: the start marker, Path;<path>, the file contents, then
     * the end marker, each on its own line.
     */
    public final void writeFileSection(FileHandle csv) {
        this.outputWriter.writeString("=====###=====\n", true);//START
        this.outputWriter.writeString("Path;" + csv.path() + "\n", true);
        this.outputWriter.writeString(csv.readString() + "\n", true);
        this.outputWriter.writeString("=====***=====\n", true);//END
    }

    /**
     * Carriage returns are stripped so that CRLF files split cleanly. Inside a block, lines
     * starting with // are skipped, and rows need two fields and a non-empty key. A trailing //
     * note on the value is cut off, so 'speed;12 // fast' stores speed -> 12. A repeated key keeps
     * its last value. Each start marker must be followed by a Path line and a matching end marker.
     */
    public final void loadCombinedCsv() {
        String data;
        try {
            data = LoadResources.readFile(this.outputFileName);
        } catch (IOException e) {
            e.printStackTrace();
            data = null;
        }

        String[] sets = Utility.splitString(data.replace("\r", "").trim(), "\n");

        for (int i = 0; i < sets.length; i++) {
            if (sets[i].contains("=====###=====")) {
                i++;
                // The section name is the second ';' field of the Path line, which is the file's
                // path.
                String name = Utility.split(sets[i], ";")[1];
                DictionaryKeyValue<String, String> section = new DictionaryKeyValue<>();
                while (true) {
                    i++;
                    if (sets[i].contains("=====***=====")) {
                        break;
                    }
                    if (sets[i].startsWith("//")) {
                        continue;
                    }
                    String[] setData = Utility.split(sets[i], ";");
                    if (setData.length > 1 && !setData[0].equals("")) {
                        String dataName = setData[0];
                        String value = setData[1];
                        if (value.contains("//")) {
                            String[] szD2 = Utility.split(value, "//");
                            value = szD2[0].trim();
                        }
                        section.put(dataName, value);
                    }
                }
                this.sections.put(name, section);
            }
        }
    }

    /**
     * Entries containing a dot are treated as files, and other entries as folders that get a
     * trailing slash so child paths join correctly. For example, Configs/ plus levels becomes
     * Configs/levels/, and then Configs/levels/a.csv. Anything that is not a directory is written
     * out and its path recorded.
     */
    public final void scanConfigFolder(String location) {
        FileHandle targetDir = new FileHandle(location);
        if (targetDir.isDirectory()) {
            String[] contents = LoadResources.listFiles(location);
            for (int i = 0; i < contents.length; i++) {
                if (contents[i].contains(".")) {
                    contents[i] = location + contents[i];
                } else {
                    contents[i] = location + contents[i] + "/";
                }
                this.scanConfigFolder(contents[i]);
            }
        } else {
            this.writeFileSection(targetDir);
            this.csvPaths.add(location);
        }
    }

    public final void collectConfigs(String location) {
        this.scanConfigFolder(location);
    }

    public final DictionaryKeyValue<String, String> getSection(String section) {
        return this.sections.get(section);
    }

    public final void logSections() {
        for (int i = 0; i < this.csvPaths.size(); i++) {
            String path = this.csvPaths.get(i);
            // Prints the text between the last '/' and the first '.' of the path; for example,
            // Configs/levels/a.csv prints a.
            Debug.print(path.substring(path.lastIndexOf('/') + 1, path.indexOf('.')) + " ->" + this.getSection(path));
        }
    }


    /**
     * isDisposed blocks re-entry only during the call and is cleared at the end, so a later call
     * runs again.
     */
    @Override
    public void disposeResources() {
        if (isDisposed) {
            return;
        }
        isDisposed = true;

        if (this.csvPaths != null) this.csvPaths.clear();
        this.csvPaths = null;
        this.outputWriter = null;
        this.sections = null;
        isDisposed = false;
    }

    @Override
    public void onExit() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void paint3D(ModelBatch event) {

    }

    @Override
    public void onEntityEvent(int keyCode, String message) {

    }

    @Override
    public void onUserSelection(int k, int v, String[] uk) {

    }

    @Override
    public void onKeyDown(int x, int y) {

    }

    @Override
    public void onKeyUp(int x, int y) {

    }

    @Override
    public void onHover(int x, int y) {

    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {

    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {

    }

    @Override
    public void update() {

    }

    @Override
    public void paint(PolygonSpriteBatch c, float cameraAlpha) {
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch c) {

    }

    @Override
    public void deallocate() {
        this.releaseResources();
        DeallocateStatic.deallocateAll();

    }

    public void onPostLoad() {
    }

}
