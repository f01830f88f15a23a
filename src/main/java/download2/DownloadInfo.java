/*
 * Mutable carrier for one package's download progress and state. Setters fill the fields and
 * getters read them back. Equality and hashing both go through toString, so two instances are
 * equal when every field prints the same text.
 */
package download2;

/**
 * used to parcel up download progress/state changes
 */

public class DownloadInfo
{
    public String pkgName;
    public int status;
    public float percent;
    public long totalLength;
    public long speed;
    public int errorCode;


    public int getErrorCode()
    {
        return errorCode;
    }

    public float getPercent()
    {
        return percent;
    }

    public String getPkgName()
    {
        return pkgName;
    }

    public long getSpeed()
    {
        return speed;
    }

    public int getStatus()
    {
        return status;
    }

    @Override
    public boolean equals(Object anObject)
    {
        // Compares the rendered strings of both objects, so the argument's class is never checked;
        // a null argument gives false.
        return anObject != null && this.toString().equals(anObject.toString());
    }

    @Override
    public int hashCode()
    {
        // Hashes the same string that equals compares, so equal objects always get equal hash
        // codes.
        return toString().hashCode();
    }

    public long getTotalLength()
    {
        return totalLength;
    }

    public void setErrorCode(int errorCode)
    {
        this.errorCode = errorCode;
    }

    public void setPercent(float percent)
    {
        this.percent = percent;
    }

    public void setPkgName(String pkgName)
    {
        this.pkgName = pkgName;
    }

    public void setSpeed(long speed)
    {
        this.speed = speed;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public void setTotalLength(long totalLength)
    {
        this.totalLength = totalLength;
    }

    @Override
    public String toString()
    {
        // Every field that should count for equals and hashCode has to appear in this string,
        // since both are derived from it.
        return "DownloadInfo{" +
                "pkgName='" + pkgName + '\'' +
                ", status=" + status +
                ", percent=" + percent +
                ", totalLength=" + totalLength +
                ", speed=" + speed +
                ", errorCode=" + errorCode +
                '}';
    }
}
