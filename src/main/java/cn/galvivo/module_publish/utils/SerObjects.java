/*
 * Wraps an android Matrix so it can pass through Java serialization. The custom writeObject stores
 * the matrix's nine values as a float array, and readObject builds a new Matrix from that array.
 */
package cn.galvivo.module_publish.utils;

import android.graphics.Matrix;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerObjects {

    /*
     * Matrix 类自身并没有实现序列化接口，于是我们只有重写。
     */
    // 重写了Matrix实现序列化
    public static class SerMatrix implements Serializable {

        private static final long serialVersionUID = -3006754024429736722L;

        private Matrix mMatrix;

        public SerMatrix(Matrix matrix) {
            this.mMatrix = matrix;
        }

        private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {

            float[] mValues = (float[]) stream.readObject();
            // A fresh Matrix is created on read because the field is filled only by this method,
            // not by default serialization.
            mMatrix = new Matrix();
            mMatrix.setValues(mValues);
        }

        private void writeObject(ObjectOutputStream stream) throws IOException {

            // Matrix.getValues fills exactly nine entries, the 3x3 layout that setValues expects
            // back on read.
            float[] mValues = new float[9];
            mMatrix.getValues(mValues);
            stream.writeObject(mValues);

        }

        //得到所需的Matrix
        public Matrix getMatrix() {
            return this.mMatrix;
        }

    }
}
