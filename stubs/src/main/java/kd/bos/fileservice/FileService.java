/*
 * All three public methods strip the query part through getRealPath and resolve the result under
 * root via file, which rejects any path whose normalized form leaves root.
 */
package kd.bos.fileservice;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import kd.bos.fileservice.extension.FileServiceExt;

/**
 * Stand-in for the platform's kd.bos.fileservice.FileService: stores, reads and deletes files
 * under one local folder; a stored path is relative to that folder.
 */
public class FileService {

    private final File root;
    private final FileServiceExt ext = new FileServiceExt();

    FileService(File root) {
        this.root = root;
    }

    public FileServiceExt getFileServiceExt() {
        return ext;
    }

    /** Stores the item's stream at its path (a path ending with "/" gets the file name appended); returns the stored path. */
    public String upload(FileItem item) {
        String path = item.getPath();
        if (path.endsWith("/")) {
            path += item.getFileName();
        }
        path = ext.getRealPath(path);
        if (item.isCreateNewFileWhenExists()) {
            String base = path;
            // With the flag set, if doc/a.txt exists, the name becomes doc/a_1.txt, then
            // doc/a_2.txt.
            int dot = base.lastIndexOf('.') > base.lastIndexOf('/') ? base.lastIndexOf('.') : base.length();
            for (int i = 1; file(path).exists(); i++) {
                path = base.substring(0, dot) + "_" + i + base.substring(dot);
            }
        }
        File file = file(path);
        try (InputStream in = item.getInputStream()) {
            file.getParentFile().mkdirs();
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return path;
    }

    public InputStream getInputStream(String path) {
        try {
            return new FileInputStream(file(ext.getRealPath(path)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void delete(String path) {
        try {
            Files.deleteIfExists(file(ext.getRealPath(path)).toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private File file(String path) {
        File file = new File(root, path);
        if (!file.toPath().normalize().startsWith(root.toPath().normalize())) {
            throw new IllegalArgumentException("path outside the file service folder: " + path);
        }
        return file;
    }
}
