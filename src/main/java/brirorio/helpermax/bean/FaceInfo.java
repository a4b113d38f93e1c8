package brirorio.helpermax.bean;

/**
 * A recognised face: the person's name and age.
 */
public class FaceInfo {
    private String name;
    private int age;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    /** "姓名:name", the first row of the face info tables. */
    @Override
    public String toString() {
        return "姓名:" + name;
    }
}
