package com.mia.core.log;

import com.mia.common.io.Files;
import com.mia.core.console.Console;
import com.mia.core.console.OutputStreamConsole;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * <p>
 * Implementation of a file log manager :
 * <ul>
 * <li>it's able to close the target consoles.
 * </ul>
 * 
 */
public class FileLogManager extends AbstractLogManager {

    /**
     * Description of the file logs associated to this manager.
     */
    private FilesDescription filesDescription;

    /**
     * If the streams can be closed (classic use). This can be set to avoid a
     * close (when you reconnect multiple times or when you share two streams).
     */
    private boolean closable;

    /**
     * Depicts a group of associated log files.
     * 
     */
    public static class FilesDescription {

        /**
         * Out log file
         */
        private File outFile;

        /**
         * Err log file
         */
        private File errFile;

        /**
         * Evaluation log file
         */
        private File evaluationFile;

        /**
         * Constructor
         * 
         * @param outFile associated out log file.
         * @param errFile associated err log file.
         * @param evaluationFile associated evaluation log file.
         */
        public FilesDescription(File outFile, File errFile, File evaluationFile) {
            this.outFile = outFile;
            this.errFile = errFile;
            this.evaluationFile = evaluationFile;
        }

        /**
         * @return Returns the out.
         */
        public File getOut() {
            return outFile;
        }

        /**
         * @return Returns the err.
         */
        public File getErr() {
            return errFile;
        }

        /**
         * @return Returns the evaluation.
         */
        public File getEvaluation() {
            return evaluationFile;
        }

        /**
         * @param file
         * @return true if file is not null and (its directory exists or its
         * creation has succeeded).
         */
        public static boolean canCreateConsole(File file) {
            if (file == null) {
                return false;
            }
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                // Creating the console depends only on the directory. An existing directory
                // returns true without checking whether the file is writable.
                return parent.mkdirs();
            }
            return true;
        }

        /**
         * Hashcode implementation
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // Combines the same three fields, in the same order, that equals compares.
            result = prime * result + ((errFile == null) ? 0 : errFile.hashCode());
            result = prime * result + ((evaluationFile == null) ? 0 : evaluationFile.hashCode());
            result = prime * result + ((outFile == null) ? 0 : outFile.hashCode());
            return result;
        }

        /**
         * Equals implementation
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            FilesDescription other = (FilesDescription) obj;
            if (errFile == null) {
                if (other.errFile != null) {
                    return false;
                }
            } else if (!errFile.equals(other.errFile)) {
                return false;
            }
            if (evaluationFile == null) {
                if (other.evaluationFile != null) {
                    return false;
                }
            } else if (!evaluationFile.equals(other.evaluationFile)) {
                return false;
            }
            if (outFile == null) {
                if (other.outFile != null) {
                    return false;
                }
            } else if (!outFile.equals(other.outFile)) {
                return false;
            }
            return true;
        }

    }

    /**
     * Constructor
     * 
     * @param description description of the associated files.
     * @see LogManager#closeAll()
     */
    public FileLogManager(FilesDescription description) {
        // Must be set before the getters below, which read it through the createDefault* methods.
        this.filesDescription = description;
        this.closable = true;
        // Consoles are opened eagerly, so backups and truncation happen at construction, not at
        // first write.
        getErrConsole();
        getEvaluationConsole();
        getOutConsole();
    }

    /**
     * Clean the historical log files.
     * 
     * @see LogManager#cleanObsoleteBackupLogs(int, int)
     */
    @Override
    public void cleanObsoleteBackupLogs(final int maxBackupCount, final int backupExpiration) {
        // Clean files.
        Files.cleanObsoleteBackupFile(getFilesDescription().getErr(), maxBackupCount, backupExpiration);
        // Each of the three files is cleaned on its own with the same limits.
        Files.cleanObsoleteBackupFile(getFilesDescription().getEvaluation(), maxBackupCount, backupExpiration);
        Files.cleanObsoleteBackupFile(getFilesDescription().getOut(), maxBackupCount, backupExpiration);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Console createDefaultErrConsole() {
        // Any IOException, including a file that cannot be opened, yields the null console, so the
        // constructor does not fail because of a log file.
        try {
            return createFileConsole(getFilesDescription().getErr());
        } catch (IOException e) {
            return Console.NULL_CONSOLE;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Console createDefaultEvaluationConsole() {
        try {
            return createFileConsole(getFilesDescription().getEvaluation());
        } catch (IOException e) {
            return Console.NULL_CONSOLE;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Console createDefaultOutConsole() {
        try {
            return createFileConsole(getFilesDescription().getOut());
        } catch (IOException e) {
            return Console.NULL_CONSOLE;
        }
    }

    /**
     * Getter of the associated file descriptions.
     * 
     * @return file descriptions.
     */
    private FilesDescription getFilesDescription() {
        return filesDescription;
    }

    /**
     * The backup runs before the FileOutputStream is opened, because opening it without append
     * truncates an existing file.
     */
    private Console createFileConsole(File file) throws IOException {
        // Backup.
        Files.backupFile(file);

        if (FilesDescription.canCreateConsole(file)) {
            // close() is overridden so the closable flag also guards individual console closes,
            // not only closeAll.
            return new OutputStreamConsole(new FileOutputStream(file)) {

                /**
                 * {@inheritDoc}
                 */
                @Override
                public void close() {
                    // Read at close time, so setClosable affects consoles that already exist.
                    if (FileLogManager.this.isClosable()) {
                        super.close();
                    }
                }
            };
        }
        // Reached for a null file or when the parent directory could not be created.
        return Console.NULL_CONSOLE;
    }

    /**
     * Tells if the streams can be closed (classic use). This can be set to
     * false (to inhibate the close when you reconnect multiple times or when
     * you share two streams).
     * 
     * @return the closable
     */
    public boolean isClosable() {
        return closable;
    }

    /**
     * Setter of the closable.
     * 
     * @param closable the closable to set
     */
    public void setClosable(boolean closable) {
        this.closable = closable;
    }

    /**
     * 
     * @see com.mia.core.log.AbstractLogManager#closeAll()
     */
    @Override
    public void closeAll() {
        // Do not close when not closable.
        // This is useful when reusing streams (e.g. console streams).
        if (isClosable()) {
            // The consoles' own close() checks the flag again.
            super.closeAll();
        }
    }

    /**
     * Default hashCode implementation.
     */
    @Override
    public int hashCode() {
        // Hashes only the file description, like equals. Two managers over the same files are
        // equal whatever their closable flag.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((filesDescription == null) ? 0 : filesDescription.hashCode());
        return result;
    }

    /**
     * Default equals implementation.
     */
    @Override
    public boolean equals(Object obj) {
        // Unique instance.
        if (this == obj) {
            return true;
        }
        // Not null.
        if (obj == null) {
            return false;
        }
        // Same class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        FileLogManager other = (FileLogManager) obj;
        // Same file descriptions.
        if (filesDescription == null) {
            if (other.filesDescription != null) {
                return false;
            }
        } else if (!filesDescription.equals(other.filesDescription)) {
            return false;
        }
        return true;
    }

}
