package brirorio.yunnantaian.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The self-check submission: per column the questions found abnormal, each with its uploaded
 * photos.
 */
public class SelfCheckSubimtEntity {
    private String taskId;
    private String keyAreaId;
    private String keyAreaName;
    private String userName;
    private List<ColumnListBean> columnList = new ArrayList<>();

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getKeyAreaId() {
        return keyAreaId;
    }

    public void setKeyAreaId(String keyAreaId) {
        this.keyAreaId = keyAreaId;
    }

    public String getKeyAreaName() {
        return keyAreaName;
    }

    public void setKeyAreaName(String keyAreaName) {
        this.keyAreaName = keyAreaName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public List<ColumnListBean> getColumnList() {
        return columnList;
    }

    public void setColumnList(List<ColumnListBean> columnList) {
        this.columnList = columnList;
    }

    public static class ColumnListBean {
        private String taskColumnId;
        private List<AbnormalInfoListBean> abnormalInfoList = new ArrayList<>();

        public String getTaskColumnId() {
            return taskColumnId;
        }

        public void setTaskColumnId(String taskColumnId) {
            this.taskColumnId = taskColumnId;
        }

        public List<AbnormalInfoListBean> getAbnormalInfoList() {
            return abnormalInfoList;
        }

        public void setAbnormalInfoList(List<AbnormalInfoListBean> abnormalInfoList) {
            this.abnormalInfoList = abnormalInfoList;
        }

        public static class AbnormalInfoListBean {
            private int columnId;
            private String questionId;
            private String questionTitle;
            /** Until the upload: the local photo path; the photo then goes into fileList. */
            private String des;
            private List<FileListBean> fileList = new ArrayList<>();

            public int getColumnId() {
                return columnId;
            }

            public void setColumnId(int columnId) {
                this.columnId = columnId;
            }

            public String getQuestionId() {
                return questionId;
            }

            public void setQuestionId(String questionId) {
                this.questionId = questionId;
            }

            public String getQuestionTitle() {
                return questionTitle;
            }

            public void setQuestionTitle(String questionTitle) {
                this.questionTitle = questionTitle;
            }

            public String getDes() {
                return des;
            }

            public void setDes(String des) {
                this.des = des;
            }

            public List<FileListBean> getFileList() {
                return fileList;
            }

            public void setFileList(List<FileListBean> fileList) {
                this.fileList = fileList;
            }

            public static class FileListBean {
                private String fileName;
                private String fileType;
                private String fileUrl;

                public String getFileName() {
                    return fileName;
                }

                public void setFileName(String fileName) {
                    this.fileName = fileName;
                }

                public String getFileType() {
                    return fileType;
                }

                public void setFileType(String fileType) {
                    this.fileType = fileType;
                }

                public String getFileUrl() {
                    return fileUrl;
                }

                public void setFileUrl(String fileUrl) {
                    this.fileUrl = fileUrl;
                }
            }
        }
    }
}
