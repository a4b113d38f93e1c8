package brirorio.yunnantaian.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the self-check task query (a scanned QR code): the task of a key area and the
 * columns (check groups) to go through, each with the picture that marks it for AR tracking.
 */
public class CheckItem {
    private boolean success;
    private String message;
    private DataBean data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /** The task id. */
        private String id;
        private String keyAreaId;
        private String keyAreaName;
        private List<ColumnListBean> columnList = new ArrayList<>();

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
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

        public List<ColumnListBean> getColumnList() {
            return columnList;
        }

        public void setColumnList(List<ColumnListBean> columnList) {
            this.columnList = columnList;
        }
    }

    public static class ColumnListBean {
        /** The task column id. */
        private String id;
        private int columnId;
        private String columnName;
        /** Address of the column's tracking picture. */
        private String imageUrls;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getColumnId() {
            return columnId;
        }

        public void setColumnId(int columnId) {
            this.columnId = columnId;
        }

        public String getColumnName() {
            return columnName;
        }

        public void setColumnName(String columnName) {
            this.columnName = columnName;
        }

        public String getImageUrls() {
            return imageUrls;
        }

        public void setImageUrls(String imageUrls) {
            this.imageUrls = imageUrls;
        }
    }
}
