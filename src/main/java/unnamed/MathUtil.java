/*
 * Static integer helpers: random numbers from one shared Random, rectangle overlap tests, rounding
 * division, a speed vector aimed at a point, integer distance and splitting a number into decimal
 * digits. velocityToward relies on divideRound, and the Box overload of rectOverlap passes its
 * fields to the coordinate form.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

public final class MathUtil {
    private static Random random = new Random();
    private static Class cachedClass;

    /** 获取绝对值随机数 */
    private static int nextNonNegative() {
        // Masking the sign bit keeps the value in 0..Integer.MAX_VALUE, so the callers' modulo
        // never turns negative.
        return random.nextInt() & 0x7fffffff;
    }

    /** 生成 [0, max) 范围内随机数 */
    public static final int randomBelow(int max) {
        // max must be positive; zero makes the modulo throw ArithmeticException.
        return nextNonNegative() % max;
    }

    /** 生成 [min, max] 范围内随机数 */
    public static final int randomRange(int min, int max) {
        // Both ends are included: min 3, max 5 gives modulus 3 and results 3, 4 or 5.
        return nextNonNegative() % (max - min + 1) + min;
    }

    /** 打开资源文件 */
    public static final DataInputStream openResource(String name) {
        if (cachedClass == null) {
            cachedClass = MathUtil.class;
        }
        return new DataInputStream(cachedClass.getResourceAsStream(name));
    }

    /** 判断两个矩形是否重叠 */
    public static final boolean rectOverlap(int ax, int ay, int aw, int ah,
                                            int bx, int by, int bw, int bh) {
        // The test uses >=, so boxes that only touch count as overlapping: x 0 width 10 and x 10
        // overlap.
        return ax + aw >= bx && ay + ah >= by && bx + bw >= ax && by + bh >= ay;
    }

    public static final boolean rectOverlap(Box r1, Box r2) {
        return rectOverlap(r1.x, r1.y, r1.width, r1.height,
                r2.x, r2.y, r2.width, r2.height);
    }

    /** 四舍五入整数除法 */
    public static final int divideRound(int a, int b) {
        if (b == 0) {
            return 0;
        }
        int q = a / b;
        int r = a % b;
        if (r == 0) {
            return q;
        } else {
            if (r > 0) {
                // Doubling the remainder compares it with half the divisor, so with a positive
                // divisor halves round away from zero: 7/2 gives q 3, r 1 and result 4, while -7/2
                // gives -4.
                if (r << 1 >= Math.abs(b)) {
                    q++;
                }
            } else if (-r << 1 >= Math.abs(b)) {
                q--;
            }
            return q;
        }
    }

    /** 计算目标点方向速度向量 */
    public static final int[] velocityToward(int speed, int fromX, int fromY,
                                             int toX, int toY) {
        int[] velocity = new int[]{0, 0};
        int dx = toX - fromX;
        int dy = toY - fromY;
        // Adding 0.5 before truncating rounds the length to the nearest integer.
        int dist = (int) ((Math.sqrt(dx * dx + dy * dy) * 10.0 + 5.0)
                / 10.0);
        // Speed 10 toward (3,4) gives dist 5 and (6,8). Equal points give dist 0, and divideRound
        // makes that (0,0).
        velocity[0] = divideRound(speed * dx, dist);
        velocity[1] = divideRound(speed * dy, dist);
        return velocity;
    }

    /** 两点间距离（整数平方根） */
    public static final int integerSqrt(int x1, int y1, int x2, int y2) {
        long dist = (x1 - x2) * (x1 - x2)
                + (y1 - y2) * (y1 - y2);
        long result = 0L;
        // Bitwise square root that starts at 4^31 and leaves the floor of the root: (0,0) to (3,4)
        // gives 25, then 5.
        for (long bit = 4611686018427387904L; bit > 0L; bit >>= 2) {
            if (dist >= result + bit) {
                dist -= result + bit;
                result = (result >> 1) + bit;
            } else {
                result >>= 1;
            }
        }
        return (int) result;
    }

    /** 分解数字位 */
    public static final int[] digits(int value) {
        Vector digitsVec = new Vector();
        // The sign is dropped. Integer.MIN_VALUE stays negative after negation, skips the loop and
        // gives an empty array.
        if (value < 0) {
            value = -value;
        }
        if (value == 0) {
            digitsVec.addElement(new Integer(0));
        } else {
            while (value > 0) {
                int digit = value % 10;
                digitsVec.addElement(new Integer(digit));
                value = value / 10;
            }
        }
        int[] result = new int[digitsVec.size()];
        for (int i = 0; i < result.length; i++) {
            // Digits were stored least significant first, so reading backwards gives 305 as {3, 0,
            // 5}.
            result[i] = ((Integer) digitsVec.elementAt(result.length - 1 - i))
                    .intValue();
        }
        return result;
    }

    /** 加载类 */
    private static Class loadClass(String name) {
        try {
            return name.equals("XMessage")
                    || name.equals("XConnection")
                    ? null
                    : Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
