package esign;

import java.util.Enumeration;
import java.util.Vector;

public abstract class OutlineBuilder {
    public DoubleRectangle shape = null;
    public PolygonShape leftCurve;
    public PolygonShape rightCurve;
    public PolygonShape joinedCurve;
    public PolygonShape centerCurve;
    public double cachedLength = -1.0D;


    public final DoubleRectangle toShape(AffineTransform2D paramAffineTransform2D) {
        PolygonShape localPolygonShape2 = null;
        if (this.rightCurve != null) {
            localPolygonShape2 = this.rightCurve;
        } else if (this.leftCurve != null) {
            localPolygonShape2 = this.leftCurve;
        }

        if (localPolygonShape2 != null) {
            if (paramAffineTransform2D != null) {
                double[][] arrayOfDouble1 = localPolygonShape2.getCoordinates();
                double[][] arrayOfDouble2 = new double[arrayOfDouble1.length][arrayOfDouble1[0].length];
                paramAffineTransform2D.transform(arrayOfDouble1, 0, arrayOfDouble2, 0, arrayOfDouble1[0].length);
                localPolygonShape2 = new PolygonShape(arrayOfDouble2[0], arrayOfDouble2[1], arrayOfDouble2[0].length);
            }
            return localPolygonShape2.getBounds();
        }
        return null;
    }


    public abstract void setTolerance(double paramDouble);


    public final void joinCurves(double[][] paramArrayOfDouble1, double[][] paramArrayOfDouble2) {
        double[][] arrayOfDouble = null;
        if ((paramArrayOfDouble1 != null) && (paramArrayOfDouble2 != null)) {
            int i = paramArrayOfDouble1[0].length;
            int j = paramArrayOfDouble2[0].length;
            arrayOfDouble = new double[2][i + j + 2];
            for (int k = 0; k < 2; k++) {
                for (int m = 0; m <= i; m++) {
                    arrayOfDouble[k][m] = paramArrayOfDouble1[k][(m % i)];
                }
                for (int m = i + 1; m < i + j + 2; m++) {
                    arrayOfDouble[k][m] = paramArrayOfDouble2[k][(i + j + 1 - m) % j];
                }
            }
            this.joinedCurve = new PolygonShape(arrayOfDouble[0], arrayOfDouble[1], arrayOfDouble[0].length);
        }
    }


    public final void buildOutline(double paramDouble1, double paramDouble2, double paramDouble3, double paramDouble4, double paramDouble5, double paramDouble6, double paramDouble7) {


        if ((paramDouble6 >= 6.283185307179586D) || (paramDouble6 <= -6.283185307179586D)) {
            buildOffsetCurves(paramDouble1, paramDouble2, paramDouble3, paramDouble4, paramDouble7);

            return;
        }

        this.centerCurve = null;
        this.leftCurve = null;
        this.rightCurve = null;
        this.joinedCurve = null;
        if ((paramDouble3 == 0.0D) || (paramDouble4 == 0.0D) || (paramDouble7 < 0.0D) || (paramDouble6 == 0.0D))
            return;
        double[][][] arrayOfDouble = new double[2][][];
        double d1 = paramDouble3 - paramDouble7 / 2.0D;
        double d2 = paramDouble4 - paramDouble7 / 2.0D;
        if ((d1 > 0.0D) && (d2 > 0.0D)) {
            arrayOfDouble[0] = sampleEllipse(paramDouble1, paramDouble2, d1, d2, paramDouble5 + paramDouble6, -paramDouble6, 250);
        }
        if (paramDouble7 > 0.0D) {
            d1 = paramDouble3 + paramDouble7 / 2.0D;
            d2 = paramDouble4 + paramDouble7 / 2.0D;
            arrayOfDouble[1] = sampleEllipse(paramDouble1, paramDouble2, d1, d2, paramDouble5, paramDouble6, 250);
            joinCurves(arrayOfDouble[0], arrayOfDouble[1]);
            if (arrayOfDouble[1] != null) {
                this.rightCurve = new PolygonShape(arrayOfDouble[1][0], arrayOfDouble[1][1], arrayOfDouble[1][0].length);
            }
        }
        if (arrayOfDouble[0] != null) {
            this.leftCurve = new PolygonShape(arrayOfDouble[0][0], arrayOfDouble[0][1], arrayOfDouble[0][0].length);
        }
        double[][] arrayOfDouble1;
        if ((arrayOfDouble1 = sampleEllipse(paramDouble1, paramDouble2, paramDouble3, paramDouble4, paramDouble5, paramDouble6, 250)) != null) {
            this.centerCurve = new PolygonShape(arrayOfDouble1[0], arrayOfDouble1[1], arrayOfDouble1[0].length);
        }
    }


    public final void buildOffsetCurves(double paramDouble1, double paramDouble2, double paramDouble3, double paramDouble4, double paramDouble5) {
        this.centerCurve = null;
        this.leftCurve = null;
        this.rightCurve = null;
        this.joinedCurve = null;
        if ((paramDouble3 == 0.0D) || (paramDouble4 == 0.0D) || (paramDouble5 < 0.0D))
            return;
        double[][][] arrayOfDouble = new double[2][][];
        double d1 = paramDouble3 - paramDouble5 / 2.0D;
        double d2 = paramDouble4 - paramDouble5 / 2.0D;
        if ((d1 > 0.0D) && (d2 > 0.0D)) {
            arrayOfDouble[0] = sampleEllipseHalf(paramDouble1, paramDouble2, d1, d2, 1.0D);
        }
        if (paramDouble5 > 0.0D) {
            d1 = paramDouble3 + paramDouble5 / 2.0D;
            d2 = paramDouble4 + paramDouble5 / 2.0D;
            arrayOfDouble[1] = sampleEllipseHalf(paramDouble1, paramDouble2, d1, d2, -1.0D);
            joinCurves(arrayOfDouble[0], arrayOfDouble[1]);
            this.rightCurve = new PolygonShape(arrayOfDouble[1][0], arrayOfDouble[1][1], arrayOfDouble[1][0].length);
        }
        if (arrayOfDouble[0] != null) {
            this.leftCurve = new PolygonShape(arrayOfDouble[0][0], arrayOfDouble[0][1], arrayOfDouble[0][0].length);
        }

        double[][] arrayOfDouble1 = sampleEllipseHalf(paramDouble1, paramDouble2, paramDouble3, paramDouble4, 1.0D);
        this.centerCurve = new PolygonShape(arrayOfDouble1[0], arrayOfDouble1[1], arrayOfDouble1[0].length);
    }

    public static double safeSqrt(double paramDouble) {
        return paramDouble > 0.0D ? Math.max(Math.sqrt(paramDouble), 1.0E-8D) : 1.0E-8D;
    }

    private static double sqrtOrWarn(double paramDouble, boolean paramBoolean) {
        if (paramDouble > 0.0D) {
            return Math.sqrt(paramDouble);
        }
        if (paramBoolean) {
            System.out.println("Radikant <=0: " + paramDouble);
        }
        return 0.1D;
    }


    // Samples the upper half of an axis-aligned ellipse left to right, then the lower half back.
    private static double[][] sampleEllipseHalf(double paramDouble1, double paramDouble2, double paramDouble3, double paramDouble4, double paramDouble5) {
        int i = 250;
        double[][] arrayOfDouble = new double[2][i];
        double d1 = -paramDouble3;
        double d2 = paramDouble3 / 62.0D;
        double d3 = paramDouble4 / paramDouble3;
        double d4 = paramDouble3 * paramDouble3;
        int j = 0;
        for (j = 0; j < i / 2; j++) {
            arrayOfDouble[0][j] = (paramDouble1 + d1);
            arrayOfDouble[1][j] = (paramDouble2 + paramDouble5 * d3 * safeSqrt(d4 - d1 * d1));
            d1 += d2;
        }
        for (d1 -= d2; j < i; j++) {
            arrayOfDouble[0][j] = (paramDouble1 + d1);
            arrayOfDouble[1][j] = (paramDouble2 - paramDouble5 * d3 * safeSqrt(d4 - d1 * d1));
            d1 -= d2;
        }
        return arrayOfDouble;
    }


    public static double[][] sampleEllipse(double paramDouble1, double paramDouble2, double paramDouble3, double paramDouble4, double paramDouble5, double paramDouble6, int paramInt) {
        if (paramInt < 2) {
            return null;
        }
        double[][] arrayOfDouble = new double[2][paramInt];
        double d1 = paramDouble6 / (paramInt - 1);
        for (int i = 0; i < paramInt; i++) {
            double d2 = paramDouble5 + i * d1;
            arrayOfDouble[0][i] = (paramDouble1 + paramDouble3 * Math.cos(d2));
            arrayOfDouble[1][i] = (paramDouble2 - paramDouble4 * Math.sin(d2));
        }
        return arrayOfDouble;
    }

    public final void buildFromPolyline(double[][] paramArrayOfDouble, double paramDouble) {
        this.centerCurve = null;
        this.leftCurve = null;
        this.rightCurve = null;
        this.joinedCurve = null;
        if ((paramArrayOfDouble == null) || (paramArrayOfDouble[0].length < 2)) {
            return;
        }
        int i = paramArrayOfDouble[0].length;
        double[][][] arrayOfDouble1 = new double[2][][];
        if (paramDouble > 0.0D) {
            arrayOfDouble1[0] = new double[2][2 * i];
            arrayOfDouble1[1] = new double[2][2 * i];

            double[][][] arrayOfDouble2 = new double[i][][];
            arrayOfDouble2[0] = computeRoundCap(paramArrayOfDouble[0][0], paramArrayOfDouble[1][0], paramArrayOfDouble[0][1], paramArrayOfDouble[1][1], paramDouble);

            boolean bool1 = false;
            boolean bool2 = false;
            boolean bool3 = bool1 = isFarFrom(paramArrayOfDouble[0][0], paramArrayOfDouble[0][1], paramArrayOfDouble[1][0], paramArrayOfDouble[1][1], 2.0D * paramDouble);
            for (int j = 0; j < i - 1; j++) {
                arrayOfDouble2[(j + 1)] = computeRoundCap(paramArrayOfDouble[0][(j + 1)], paramArrayOfDouble[1][(j + 1)], paramArrayOfDouble[0][((j + 2) % i)], paramArrayOfDouble[1][((j + 2) % i)], paramDouble);

                bool2 = isFarFrom(paramArrayOfDouble[0][(j + 1)], paramArrayOfDouble[0][((j + 2) % i)], paramArrayOfDouble[1][(j + 1)], paramArrayOfDouble[1][((j + 2) % i)], 2.0D * paramDouble);

                if ((bool1 && bool2)) {
                    double[][][] arrayOfDouble4 = trimIntersections(arrayOfDouble2[j], arrayOfDouble2[(j + 1)], -0.2D, false);

                    arrayOfDouble2[j] = arrayOfDouble4[0];
                    arrayOfDouble2[(j + 1)] = arrayOfDouble4[1];
                }
                bool1 = bool2;
            }


            if ((bool3 && bool2)) {
                double[][][] arrayOfDouble4 = trimIntersections(arrayOfDouble2[(i - 1)], arrayOfDouble2[0], -0.2D, false);

                arrayOfDouble2[(i - 1)] = arrayOfDouble4[0];
                arrayOfDouble2[0] = arrayOfDouble4[1];
            }

            for (int j = 0; j < 2 * i; j += 2) {
                int k = j / 2;
                arrayOfDouble1[0][0][j] = arrayOfDouble2[k][0][1];
                arrayOfDouble1[0][1][j] = arrayOfDouble2[k][1][1];
                arrayOfDouble1[0][0][(j + 1)] = arrayOfDouble2[k][0][2];
                arrayOfDouble1[0][1][(j + 1)] = arrayOfDouble2[k][1][2];
                arrayOfDouble1[1][0][j] = arrayOfDouble2[k][0][0];
                arrayOfDouble1[1][1][j] = arrayOfDouble2[k][1][0];
                arrayOfDouble1[1][0][(j + 1)] = arrayOfDouble2[k][0][3];
                arrayOfDouble1[1][1][(j + 1)] = arrayOfDouble2[k][1][3];
            }
            if (polygonArea(arrayOfDouble1[0]) > polygonArea(arrayOfDouble1[1])) {
                double[][] arrayOfDouble3 = arrayOfDouble1[1];
                arrayOfDouble1[1] = arrayOfDouble1[0];
                arrayOfDouble1[0] = arrayOfDouble3;
            }

            joinCurves(arrayOfDouble1[0], arrayOfDouble1[1]);
            this.rightCurve = new PolygonShape(arrayOfDouble1[1][0], arrayOfDouble1[1][1], arrayOfDouble1[1][0].length);

        } else {

            arrayOfDouble1[0] = paramArrayOfDouble;

        }
        this.leftCurve = new PolygonShape(arrayOfDouble1[0][0], arrayOfDouble1[0][1], arrayOfDouble1[0][0].length);

        this.centerCurve = new PolygonShape(paramArrayOfDouble[0], paramArrayOfDouble[1], paramArrayOfDouble[0].length);
    }

    public final void buildClosedOutline(double[][] paramArrayOfDouble, double paramDouble) {
        this.leftCurve = null;
        this.rightCurve = null;
        this.joinedCurve = null;
        if ((paramArrayOfDouble == null) || (paramArrayOfDouble[0].length < 2)) {
            return;
        }
        double[][][] arrayOfDouble1 = new double[2][][];
        if (paramDouble > 0.0D) {
            int i = paramArrayOfDouble[0].length - 1;
            arrayOfDouble1[0] = new double[2][4 * i];
            double[][][] arrayOfDouble2 = new double[i][][];
            arrayOfDouble2[0] = computeRoundCap(paramArrayOfDouble[0][0], paramArrayOfDouble[1][0], paramArrayOfDouble[0][1], paramArrayOfDouble[1][1], paramDouble);
            boolean bool1 = false;
            boolean bool2 = false;
            boolean bool3 = bool1 = isFarFrom(paramArrayOfDouble[0][0], paramArrayOfDouble[0][1], paramArrayOfDouble[1][0], paramArrayOfDouble[1][1], 2.0D * paramDouble);
            for (int j = 0; j < i - 1; j++) {
                arrayOfDouble2[(j + 1)] = computeRoundCap(paramArrayOfDouble[0][(j + 1)], paramArrayOfDouble[1][(j + 1)], paramArrayOfDouble[0][(j + 2)], paramArrayOfDouble[1][(j + 2)], paramDouble);
                bool2 = isFarFrom(paramArrayOfDouble[0][(j + 1)], paramArrayOfDouble[0][(j + 2)], paramArrayOfDouble[1][(j + 1)], paramArrayOfDouble[1][(j + 2)], 2.0D * paramDouble);
                if ((bool1) || (bool2)) {
                    double[][][] arrayOfDouble4 = trimIntersections(arrayOfDouble2[j], arrayOfDouble2[(j + 1)], -0.2D, false);
                    arrayOfDouble2[j] = arrayOfDouble4[0];
                    arrayOfDouble2[(j + 1)] = arrayOfDouble4[1];
                }
            }
            for (int j = 0; j < 2 * i; j += 2) {
                int k = j / 2;
                arrayOfDouble1[0][0][j] = arrayOfDouble2[k][0][0];
                arrayOfDouble1[0][1][j] = arrayOfDouble2[k][1][0];
                arrayOfDouble1[0][0][(j + 1)] = arrayOfDouble2[k][0][3];
                arrayOfDouble1[0][1][(j + 1)] = arrayOfDouble2[k][1][3];
                arrayOfDouble1[0][0][(4 * i - 1 - j)] = arrayOfDouble2[k][0][1];
                arrayOfDouble1[0][1][(4 * i - 1 - j)] = arrayOfDouble2[k][1][1];
                arrayOfDouble1[0][0][(4 * i - 1 - j - 1)] = arrayOfDouble2[k][0][2];
                arrayOfDouble1[0][1][(4 * i - 1 - j - 1)] = arrayOfDouble2[k][1][2];
            }
            this.rightCurve = new PolygonShape(arrayOfDouble1[0][0], arrayOfDouble1[0][1], arrayOfDouble1[0][0].length);
            this.joinedCurve = this.rightCurve;
        }
        this.leftCurve = new PolygonShape(paramArrayOfDouble[0], paramArrayOfDouble[1], paramArrayOfDouble[0].length);

        this.centerCurve = new PolygonShape(paramArrayOfDouble[0], paramArrayOfDouble[1], paramArrayOfDouble[0].length);
    }

    public static double[][] computeRoundCap(double paramDouble1, double paramDouble2, double paramDouble3, double paramDouble4, double paramDouble5) {
        return computeCapPoints(paramDouble1, paramDouble2, paramDouble3, paramDouble4, paramDouble5, false);
    }


    public static double[][] computeCapPoints(double paramDouble1, double paramDouble2, double paramDouble3, double paramDouble4, double paramDouble5, boolean paramBoolean) {
        double d1 = paramDouble3 - paramDouble1;
        double d2 = paramDouble4 - paramDouble2;
        double d3 = sqrtOrWarn(d1 * d1 + d2 * d2, paramBoolean);
        if (paramBoolean && (d3 == 0.0D)) {
            System.out.println("w ist 0");
            return new double[2][4];
        }
        double d4 = paramDouble5 / 2.0D;
        double d5 = d4 * d1 / d3;
        double d6 = d4 * d2 / d3;
        double[][] arrayOfDouble;
        return arrayOfDouble = new double[][]{
                {paramDouble1 - d6, paramDouble1 + d6, paramDouble3 + d6, paramDouble3 - d6},
                {paramDouble2 + d5, paramDouble2 - d5, paramDouble4 - d5, paramDouble4 + d5}};
    }

    public static double[][][] trimCurves(double[][] paramArrayOfDouble1, double[][] paramArrayOfDouble2) {
        return trimIntersections(paramArrayOfDouble1, paramArrayOfDouble2, -0.8D, false);
    }


    public static double[][][] trimIntersections(double[][] paramArrayOfDouble1, double[][] paramArrayOfDouble2, double paramDouble, boolean paramBoolean) {
        double d1 = paramArrayOfDouble1[0][0] - paramArrayOfDouble1[0][3];
        double d2 = paramArrayOfDouble1[1][0] - paramArrayOfDouble1[1][3];
        double d3 = paramArrayOfDouble2[0][3] - paramArrayOfDouble2[0][0];
        double d4 = paramArrayOfDouble2[1][3] - paramArrayOfDouble2[1][0];
        double d5 = paramArrayOfDouble1[0][1] - paramArrayOfDouble1[0][2];
        double d6 = paramArrayOfDouble1[1][1] - paramArrayOfDouble1[1][2];
        double d7 = paramArrayOfDouble2[0][2] - paramArrayOfDouble2[0][1];
        double d8 = paramArrayOfDouble2[1][2] - paramArrayOfDouble2[1][1];

        boolean bool2 = (d1 == 0.0D) && (d2 == 0.0D);
        if (bool2) {
            d1 = d5;
            d2 = d6;
        }
        boolean bool3 = (d3 == 0.0D) && (d4 == 0.0D);
        if (bool3) {
            d3 = d7;
            d4 = d8;
        }

        double d9 = d1 * d4 - d3 * d2;
        double d10 = safeSqrt((d1 * d1 + d2 * d2) * (d3 * d3 + d4 * d4));
        if (Math.abs(d9) < 0.09D * d10) {
            double[][][] arrayOfDouble3 = new double[2][][];
            arrayOfDouble3[0] = adjustSegment(paramArrayOfDouble1, true, 0);
            arrayOfDouble3[1] = adjustSegment(paramArrayOfDouble2, false, 0);
            return arrayOfDouble3;
        }
        double d11 = -(d1 * d3 + d2 * d4);

        double[][][] arrayOfDouble1 = new double[2][2][4];


        arrayOfDouble1[0][0][0] = paramArrayOfDouble1[0][0];
        arrayOfDouble1[0][1][0] = paramArrayOfDouble1[1][0];
        arrayOfDouble1[0][0][1] = paramArrayOfDouble1[0][1];
        arrayOfDouble1[0][1][1] = paramArrayOfDouble1[1][1];

        double d12 = paramArrayOfDouble2[0][1] - paramArrayOfDouble1[0][2];
        double d13 = paramArrayOfDouble2[1][1] - paramArrayOfDouble1[1][2];
        double d14 = paramArrayOfDouble2[0][0] - paramArrayOfDouble1[0][3];
        double d15 = paramArrayOfDouble2[1][0] - paramArrayOfDouble1[1][3];
        double[][] arrayOfDouble;
        boolean bool5;
        if (d11 > paramDouble * d10) {

            arrayOfDouble = new double[2][];
            arrayOfDouble[0] = findIntersection(paramArrayOfDouble2[0][0], paramArrayOfDouble2[1][0], d1, d2, d3, d4, d14, d15);

            arrayOfDouble[1] = findIntersection(paramArrayOfDouble2[0][1], paramArrayOfDouble2[1][1], d1, d2, d3, d4, d12, d13);

            arrayOfDouble1[0][0][2] = arrayOfDouble[1][0];
            arrayOfDouble1[0][1][2] = arrayOfDouble[1][1];
            arrayOfDouble1[0][0][3] = arrayOfDouble[0][0];
            arrayOfDouble1[0][1][3] = arrayOfDouble[0][1];

            arrayOfDouble1[1][0][0] = arrayOfDouble[0][0];
            arrayOfDouble1[1][1][0] = arrayOfDouble[0][1];
            arrayOfDouble1[1][0][1] = arrayOfDouble[1][0];
            arrayOfDouble1[1][1][1] = arrayOfDouble[1][1];

        } else {

            arrayOfDouble = new double[3][];
            arrayOfDouble[0] = findIntersection(paramArrayOfDouble2[0][0], paramArrayOfDouble2[1][0], d1, d2, d3, d4, paramArrayOfDouble2[0][0] - paramArrayOfDouble1[0][2], paramArrayOfDouble2[1][0] - paramArrayOfDouble1[1][2]);

            arrayOfDouble[1] = findIntersection(paramArrayOfDouble2[0][1], paramArrayOfDouble2[1][1], d1, d2, d3, d4, paramArrayOfDouble2[0][1] - paramArrayOfDouble1[0][3], paramArrayOfDouble2[1][1] - paramArrayOfDouble1[1][3]);

            arrayOfDouble1[0][0][2] = arrayOfDouble[0][0];
            arrayOfDouble1[0][1][2] = arrayOfDouble[0][1];
            arrayOfDouble1[0][0][3] = arrayOfDouble[1][0];
            arrayOfDouble1[0][1][3] = arrayOfDouble[1][1];

            bool5 = isPerpendicular(paramArrayOfDouble2[0][0] - paramArrayOfDouble2[0][1], paramArrayOfDouble2[1][0] - paramArrayOfDouble2[1][1], d3, d4);
            if (d9 > 0.0D) {

                arrayOfDouble[2] = intersectSegments(paramArrayOfDouble2[0][1], paramArrayOfDouble2[1][1], d1, d2, d7, d8, d12, d13, true, bool5, false);

                arrayOfDouble1[1][0][0] = arrayOfDouble[0][0];
                arrayOfDouble1[1][1][0] = arrayOfDouble[0][1];
                if (arrayOfDouble[2] != null) {
                    arrayOfDouble1[1][0][1] = arrayOfDouble[2][0];
                    arrayOfDouble1[1][1][1] = arrayOfDouble[2][1];
                } else {
                    arrayOfDouble1[1][0][1] = arrayOfDouble[1][0];
                    arrayOfDouble1[1][1][1] = arrayOfDouble[1][1];
                }
            } else {
                // uses the unsubstituted direction of the second segment's outer edge
                arrayOfDouble[2] = intersectSegments(paramArrayOfDouble2[0][0], paramArrayOfDouble2[1][0], d1, d2, paramArrayOfDouble2[0][3] - paramArrayOfDouble2[0][0], paramArrayOfDouble2[1][3] - paramArrayOfDouble2[1][0], d14, d15, true, bool5, false);
                if (arrayOfDouble[2] == null) {
                    arrayOfDouble1[1][0][0] = arrayOfDouble[0][0];
                    arrayOfDouble1[1][1][0] = arrayOfDouble[0][1];
                } else {
                    arrayOfDouble1[1][0][0] = arrayOfDouble[2][0];
                    arrayOfDouble1[1][1][0] = arrayOfDouble[2][1];
                }
                arrayOfDouble1[1][0][1] = arrayOfDouble[1][0];
                arrayOfDouble1[1][1][1] = arrayOfDouble[1][1];
            }
        }


        arrayOfDouble1[1][0][2] = paramArrayOfDouble2[0][2];
        arrayOfDouble1[1][1][2] = paramArrayOfDouble2[1][2];
        arrayOfDouble1[1][0][3] = paramArrayOfDouble2[0][3];
        arrayOfDouble1[1][1][3] = paramArrayOfDouble2[1][3];


        if ((hasPositiveOrientation(arrayOfDouble1[0])) && (hasPositiveOrientation(arrayOfDouble1[1]))) {
            return arrayOfDouble1;
        }


        arrayOfDouble1[0] = adjustSegment(paramArrayOfDouble1, true, 0);
        arrayOfDouble1[1] = adjustSegment(paramArrayOfDouble2, false, 0);
        return arrayOfDouble1;
    }


    public static double[] intersectSegments(double paramDouble1, double paramDouble2, double paramDouble3, double paramDouble4, double paramDouble5, double paramDouble6, double paramDouble7, double paramDouble8, boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3) {
        double d1 = paramDouble5 * paramDouble4 - paramDouble3 * paramDouble6;
        double d2 = d1 == 0.0D ? 0.0D : (paramDouble3 * paramDouble8 - paramDouble7 * paramDouble4) / d1;
        double d3 = d1 == 0.0D ? 0.0D : (paramDouble5 * paramDouble8 - paramDouble7 * paramDouble6) / d1;

        if (paramBoolean1) {
            if ((d3 > 1.0D) || (d2 > 0.8D)) {
                return null;
            }
            d2 = Math.min(paramBoolean2 ? 1.0D : 0.3D, d2);
        }
        if (paramBoolean3) {
            if ((d3 < -0.01D) || (d3 > 1.01D) || (d2 < -0.01D) || (d2 > 1.01D))
                return null;
        }
        return pointOnSegment(paramDouble1, paramDouble2, paramDouble5, paramDouble6, d2);
    }


    public static double[] findIntersection(double paramDouble1, double paramDouble2, double paramDouble3, double paramDouble4, double paramDouble5, double paramDouble6, double paramDouble7, double paramDouble8) {
        return intersectSegments(paramDouble1, paramDouble2, paramDouble3, paramDouble4, paramDouble5, paramDouble6, paramDouble7, paramDouble8, false, false, false);
    }


    public static double[] pointOnSegment(double paramDouble1, double paramDouble2, double paramDouble3, double paramDouble4, double paramDouble5) {
        double[] arrayOfDouble;
        return arrayOfDouble = new double[]{
                paramDouble1 + paramDouble3 * paramDouble5,
                paramDouble2 + paramDouble4 * paramDouble5};
    }


    private static boolean isFarFrom(double paramDouble1, double paramDouble2, double paramDouble3, double paramDouble4, double paramDouble5) {
        double d1 = Math.abs(paramDouble2 - paramDouble1) + Math.abs(paramDouble4 - paramDouble3);
        if (d1 > paramDouble5) {
            return true;
        }
        return false;
    }

    public static double polygonArea(double[][] paramArrayOfDouble) {
        int i = paramArrayOfDouble[0].length;
        double d = 0.0D;
        for (int j = 0; j < i; j++) {
            int k = (j + 1) % i;
            d += paramArrayOfDouble[0][j] * paramArrayOfDouble[1][k] - paramArrayOfDouble[1][j] * paramArrayOfDouble[0][k];
        }
        return Math.abs(d) / 2.0D;
    }


    private static boolean isPerpendicular(double paramDouble1, double paramDouble2, double paramDouble3, double paramDouble4) {
        double d1 = safeSqrt((paramDouble1 * paramDouble1 + paramDouble2 * paramDouble2) * (paramDouble3 * paramDouble3 + paramDouble4 * paramDouble4));


        if (d1 == 0.0D) return true;

        double d2 = (paramDouble1 * paramDouble3 + paramDouble2 * paramDouble4) / d1;
        if (Math.abs(d2) < 1.0E-4D) return true;
        return false;
    }


    public static double[] findNearestPoint(Vector paramVector, double paramDouble1, double paramDouble2, double paramDouble3) {
        double d1 = paramDouble3 * paramDouble3;

        double[] arrayOfDouble = null;
        Enumeration localEnumeration = paramVector.elements();

        while (localEnumeration.hasMoreElements()) {
            double[][] arrayOfDouble2 = (double[][]) localEnumeration.nextElement();
            for (int i = 0; i < arrayOfDouble2[0].length; i++) {
                double d2 = (arrayOfDouble2[0][i] - paramDouble1) * (arrayOfDouble2[0][i] - paramDouble1) + (arrayOfDouble2[1][i] - paramDouble2) * (arrayOfDouble2[1][i] - paramDouble2);


                if (d2 < d1) {
                    d1 = d2;
                    if (arrayOfDouble == null) {
                        arrayOfDouble = new double[2];
                    }
                    arrayOfDouble[0] = arrayOfDouble2[0][i];
                    arrayOfDouble[1] = arrayOfDouble2[1][i];
                }
            }
        }

        if (arrayOfDouble == null) {
            localEnumeration = paramVector.elements();
            while (localEnumeration.hasMoreElements()) {
                double[][] arrayOfDouble2 = (double[][]) localEnumeration.nextElement();
                for (int j = 0; j < arrayOfDouble2[0].length; j++) {
                    int k = (j + 1) % arrayOfDouble2[0].length;
                    double d3 = arrayOfDouble2[0][k] - arrayOfDouble2[0][j];
                    double d4 = arrayOfDouble2[1][k] - arrayOfDouble2[1][j];
                    double d5 = d3 * d3 + d4 * d4;
                    if (d5 > 0.0D) {
                        double d6 = paramDouble1 - arrayOfDouble2[0][j];
                        double d7 = paramDouble2 - arrayOfDouble2[1][j];
                        double d8 = (d3 * d6 + d4 * d7) / d5;
                        if ((d8 >= 0.0D) && (d8 <= 1.0D)) {
                            double d9 = d3 * d7 - d6 * d4;
                            d9 = d9 * d9 / d5;
                            if (d9 < d1) {
                                d1 = d9;
                                arrayOfDouble = pointOnSegment(arrayOfDouble2[0][j], arrayOfDouble2[1][j], d3, d4, d8);
                            }
                        }
                    }
                }
            }
        }
        return arrayOfDouble;
    }


    private static boolean hasPositiveOrientation(double[][] paramArrayOfDouble) {
        double d1 = (paramArrayOfDouble[0][3] - paramArrayOfDouble[0][0]) * (paramArrayOfDouble[0][2] - paramArrayOfDouble[0][1]) + (paramArrayOfDouble[1][3] - paramArrayOfDouble[1][0]) * (paramArrayOfDouble[1][2] - paramArrayOfDouble[1][1]);

        if (d1 > 0.0D) {
            return true;
        }
        return false;
    }


    private static double[][] adjustSegment(double[][] paramArrayOfDouble, boolean paramBoolean, int paramInt) {
        double d1 = paramArrayOfDouble[0][3] - paramArrayOfDouble[0][0];
        double d2 = paramArrayOfDouble[0][2] - paramArrayOfDouble[0][1];
        double d3 = paramArrayOfDouble[1][3] - paramArrayOfDouble[1][0];
        double d4 = paramArrayOfDouble[1][2] - paramArrayOfDouble[1][1];
        double d5 = d2;
        double d6 = d4;
        double[][] arrayOfDouble = new double[2][4];

        double d7 = d5 * d5 + d6 * d6;
        double d8 = d1 * d1 + d3 * d3;
        if ((d7 != 0.0D) && (d8 != 0.0D)) {
            if (paramBoolean) {
                arrayOfDouble[0][0] = paramArrayOfDouble[0][0];
                arrayOfDouble[1][0] = paramArrayOfDouble[1][0];
                arrayOfDouble[0][1] = paramArrayOfDouble[0][1];
                arrayOfDouble[1][1] = paramArrayOfDouble[1][1];

                double d13;
                double d14;
                if (paramInt == 0) {
                    d13 = paramArrayOfDouble[0][3];
                    d14 = paramArrayOfDouble[1][3];
                } else if (paramInt == 1) {
                    d13 = 0.5D * (paramArrayOfDouble[0][2] + paramArrayOfDouble[0][3]);
                    d14 = 0.5D * (paramArrayOfDouble[1][2] + paramArrayOfDouble[1][3]);
                } else {
                    d13 = paramArrayOfDouble[0][2];
                    d14 = paramArrayOfDouble[1][2];
                }
                double d9 = ((d13 - paramArrayOfDouble[0][1]) * d5 + (d14 - paramArrayOfDouble[1][1]) * d6) / d7;
                arrayOfDouble[0][2] = (paramArrayOfDouble[0][1] + d9 * d5);
                arrayOfDouble[1][2] = (paramArrayOfDouble[1][1] + d9 * d6);

                d9 = ((d13 - paramArrayOfDouble[0][0]) * d1 + (d14 - paramArrayOfDouble[1][0]) * d3) / d8;
                arrayOfDouble[0][3] = (paramArrayOfDouble[0][0] + d9 * d1);
                arrayOfDouble[1][3] = (paramArrayOfDouble[1][0] + d9 * d3);
            } else {
                double d13;
                double d14;
                if (paramInt == 0) {
                    d13 = paramArrayOfDouble[0][0];
                    d14 = paramArrayOfDouble[1][0];
                } else if (paramInt == 1) {
                    d13 = 0.5D * (paramArrayOfDouble[0][1] + paramArrayOfDouble[0][0]);
                    d14 = 0.5D * (paramArrayOfDouble[1][1] + paramArrayOfDouble[1][0]);
                } else {
                    d13 = paramArrayOfDouble[0][1];
                    d14 = paramArrayOfDouble[1][1];
                }
                double d10 = ((d13 - paramArrayOfDouble[0][0]) * d1 + (d14 - paramArrayOfDouble[1][0]) * d3) / d8;
                arrayOfDouble[0][0] = (paramArrayOfDouble[0][0] + d10 * d1);
                arrayOfDouble[1][0] = (paramArrayOfDouble[1][0] + d10 * d3);
                d10 = ((d13 - paramArrayOfDouble[0][1]) * d5 + (d14 - paramArrayOfDouble[1][1]) * d6) / d7;
                arrayOfDouble[0][1] = (paramArrayOfDouble[0][1] + d10 * d5);
                arrayOfDouble[1][1] = (paramArrayOfDouble[1][1] + d10 * d6);
                arrayOfDouble[0][2] = paramArrayOfDouble[0][2];
                arrayOfDouble[1][2] = paramArrayOfDouble[1][2];
                arrayOfDouble[0][3] = paramArrayOfDouble[0][3];
                arrayOfDouble[1][3] = paramArrayOfDouble[1][3];
            }
        }
        return arrayOfDouble;
    }
}
