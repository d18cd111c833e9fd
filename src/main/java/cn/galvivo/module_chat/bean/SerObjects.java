/*
 * Makes the Android graphics types Matrix, Rect and RectF Java-serializable by wrapping each one
 * and writing only its numeric values through custom writeObject and readObject hooks.
 * Deserialization builds a fresh graphics object from those values. The getters return the wrapped
 * object itself, so changes made to it show in the wrapper.
 */
package cn.galvivo.module_chat.bean;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerObjects {
    public static class SerMatrix implements Serializable{
        /**
         * A fixed ID lets streams written earlier still load, as long as this value and the
         * written layout stay the same.
         */
        private static final long serialVersionUID = -3006754024429736722L;
        private Matrix mMatrix;
        public SerMatrix(Matrix matrix){
            mMatrix = matrix;
        }
        private void  readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException{
            // Reads back the nine-element array that writeObject stores and loads it into a new
            // Matrix.
            float[] values = (float[]) ois.readObject();
            mMatrix = new Matrix();
            mMatrix.setValues(values);
        }
        private void writeObject(ObjectOutputStream oos) throws IOException{
            // A Matrix holds a 3x3 grid, so nine floats capture it fully. The wrapped matrix must
            // not be null here.
            float[] values = new float[9];
            mMatrix.getValues(values);
            oos.writeObject(values);
        }
        public Matrix getMatrix(){
            return mMatrix;
        }
    }

    public static class SerRect implements Serializable{
        private static final long serialVersionUID = -6740963486920815381L;
        private Rect mRect;
        public SerRect(Rect rect){
            mRect = rect;
        }
        private void  readObject(ObjectInputStream ois) throws IOException{
            // Java evaluates arguments left to right, so the four reads land in the same left,
            // top, right, bottom order they were written.
            mRect = new Rect(ois.readInt(), ois.readInt(), ois.readInt(), ois.readInt());
        }
        private void writeObject(ObjectOutputStream oos) throws IOException{
            oos.writeInt(mRect.left);
            oos.writeInt(mRect.top);
            oos.writeInt(mRect.right);
            oos.writeInt(mRect.bottom);
        }
        public Rect getRect(){
            return mRect;
        }
    }

    public static class SerRectF implements Serializable{
        private static final long serialVersionUID = -6790963486920815383L;
        private RectF mRect;
        public SerRectF(RectF rect){
            mRect = rect;
        }
        private void  readObject(ObjectInputStream ois) throws IOException{
            mRect = new RectF(ois.readFloat(), ois.readFloat(), ois.readFloat(), ois.readFloat());
        }
        private void writeObject(ObjectOutputStream oos) throws IOException{
            oos.writeFloat(mRect.left);
            oos.writeFloat(mRect.top);
            oos.writeFloat(mRect.right);
            oos.writeFloat(mRect.bottom);
        }
        public RectF getRectF(){
            return mRect;
        }
    }
}
