/*
 * Decrypts a hex-encoded string with the IDEA block cipher under the bytes in key, which must be
 * set before decrypt is called. decrypt turns the hex text into bytes and hands them to crypt.
 * crypt pads key and data, builds the 52 subkeys with expandKey and, for decryption, inverts and
 * reorders them using inverseMod. It then runs each 8-byte block through eight rounds and an
 * output step built from multiplyMod, 16-bit addition and XOR. The result becomes a string with
 * its last six characters dropped, and any exception yields an empty string.
 */
package unnamed;

// 使用 IDEA 算法对十六进制字符串进行解密
public final class IdeaCipher {

    /**
     * crypt pads these bytes and feeds only the first 16 of the padded array to the key schedule;
     * a null here ends decrypt with an empty string.
     */
    public byte[] key;  // 密钥

    // 解密函数，输入是十六进制字符串
    public final String decrypt(String registrationCodeHex) {
        try {
            // 1. 将输入的字符串转换为字节数组
            byte[] registrationCodeBytes = registrationCodeHex.getBytes();

            // 2. 将十六进制字节数组转换为字节数组，并进行解密
            byte[] decryptedData = crypt(key, hexToBytes(registrationCodeBytes), false);

            // 3. 将解密后的字节数组转换为字符串
            String decryptedString = new String(decryptedData);

            // 4. 去除解密字符串末尾的6个字符，返回剩下的部分
            int length = decryptedString.length() - 6;
            // If the decrypted string is shorter than six characters, the length goes negative,
            // substring throws, and the catch below returns an empty string.
            return decryptedString.substring(0, length);

        } catch (Exception e) {
            e.printStackTrace();  // 捕获并打印异常

            // 5. 返回空字符串
            return "";
        }
    }

    // 1. 读取字节数组中的一个16位字，转换为整数
    private static int readWord(byte[] array, int offset) {
        // Big-endian: the mask drops the sign extension of the high byte, so 0xFF, 0x80 gives
        // 0xFF80 rather than a negative number.
        return (array[offset] << 8 & 0xFF00) + (array[offset + 1] & 255); // 合并两个字节为一个16位整数
    }

    // 2. 将一个整数写入字节数组中的某个位置，拆分成两个字节
    private static void writeWord(int value, byte[] array, int offset) {
        array[offset] = (byte) (value >>> 8); // 写入高8位
        // Only the low 16 bits of value survive, so callers may pass sums above 0xFFFF without
        // masking them.
        array[offset + 1] = (byte) value; // 写入低8位
    }

    // 3. 执行乘法运算并模 65537（没有使用传统的乘法求模，而是通过特殊的数学技巧）
    private static int multiplyMod(int a, int b) {
        int a_b_sum;
        // Zero stands for 65536, which is -1 modulo 65537, so the product is the other operand
        // negated; if both are zero, 65537 masked gives 1.
        if (a == 0) {
            a_b_sum = 65537 - b; // 如果 a 为 0，返回 65537 - b
        } else if (b == 0) {
            a_b_sum = 65537 - a; // 如果 b 为 0，返回 65537 - a
        } else {
            // The product can pass Integer.MAX_VALUE but stays below 2^32, so its bit pattern
            // still suits the unsigned shift and mask below.
            int a_b_product = a * b; // 否则计算 a * b
            int a_b_low = a_b_product & 0xFFFF; // 获取低 16 位
            int a_b_high = a_b_product >>> 16;  // 获取高 16 位
            // Since 65536 ≡ -1 mod 65537, high*65536+low reduces to low-high; when that is
            // negative, adding 1 before the final mask equals adding 65537. For example, 2*32768
            // gives low 0 and high 1, so the result is 0, which stands for 65536.
            a_b_sum = a_b_low - a_b_high + (a_b_low < a_b_high ? 1 : 0); // 执行累加与减法
        }
        return a_b_sum & 0xFFFF; // 最终取低 16 位
    }


    // 4. 根据密钥数组扩展生成加密/解密所需的子密钥
    private int[] expandKey(byte[] key) {
        // Eight rounds of six subkeys each, plus four for the output step.
        int[] subkeys = new int[52]; // 用于存储子密钥，共 52 个子密钥

        // Shorter keys get zeros on the left; from a longer key only bytes 0 to 15 are read.
        if (key.length < 16) {
            byte[] paddedKey = new byte[16];
            System.arraycopy(key, 0, paddedKey, paddedKey.length - key.length, key.length);
            key = paddedKey;
        }

        for (int i = 0; i < 8; ++i) {
            subkeys[i] = readWord(key, i << 1);
        }

        // Each new word joins the low 7 bits of one earlier word with the top 9 bits of the next,
        // so each group of eight equals the 128-bit key rotated left by 25 bits; the three
        // branches choose neighbours so the rotation wraps at the group's end.
        for (int i = 8; i < 52; ++i) {
            if ((i & 7) < 6) {
                subkeys[i] = ((subkeys[i - 7] & 127) << 9 | subkeys[i - 6] >> 7) & '\uffff';
            } else if ((i & 7) == 6) {
                subkeys[i] = ((subkeys[i - 7] & 127) << 9 | subkeys[i - 14] >> 7) & '\uffff';
            } else {
                subkeys[i] = ((subkeys[i - 15] & 127) << 9 | subkeys[i - 14] >> 7) & '\uffff';
            }
        }

        return subkeys;
    }

    // 5. 计算模65537下的乘法逆元
    private static int inverseMod(int x) {

        // 0, which stands for 65536 ≡ -1, and 1 are each their own inverse.
        if (x < 2) return x;  // 如果输入的数是0或1，直接返回其本身

        // 扩展欧几里得算法，用于计算模 65537 下的逆元
        int result = 1;  // 当前计算的系数
        // This variable holds the quotient and divisor holds the remainder. For x=2 they are 32768
        // and 1, so the loop is skipped and the method returns 1-32768 masked, which is 32769;
        // 2*32769 = 65538 ≡ 1.
        int remainder = 65537 / x;  // 65537 除以 x 的商
        int divisor = 65537 % x;  // 65537 除以 x 的余数

        while (divisor != 1) {  // 只要余数不为1
            int multiplier = x / divisor;  // 计算商
            x %= divisor;  // 更新除数为新余数
            result = result + remainder * multiplier & 0xFFFF;  // 更新结果系数
            if (x == 1)
                return result & 0xFFFF;
            multiplier = divisor / x;  // 重新计算商
            divisor %= x;  // 更新余数
            remainder = remainder + result * multiplier & 0xFFFF;  // 更新另一个系数
        }

        return 1 - remainder & 0xFFFF;  // 返回最终的逆元
    }

    // 6. 将数据填充至指定的块大小的倍数，如果块大小不够，则用填充位（PKCS7填充）
    private static byte[] padToBlock(byte[] data, int blockSize) {
        int dataLength = data.length;
        // 计算需要填充的大小
        int paddingSize = blockSize - dataLength % blockSize;
        // 创建填充后的数组
        byte[] paddedData = new byte[dataLength + paddingSize];

        // 复制原始数据到新数组
        System.arraycopy(data, 0, paddedData, 0, dataLength);
        // 填充剩余的部分
        for (int i = dataLength; i < paddedData.length; ++i) {
            paddedData[i] = (byte) paddingSize;  // 填充值为填充大小
        }

        return paddedData;  // 返回填充后的数据
    }

    // 7. 执行 IDEA 算法的加密或解密操作
    private byte[] crypt(byte[] key, byte[] data, boolean isEncrypt) {
        // 第一步：将加密密钥填充至 16 字节
        byte[] keyBytes = padToBlock(key, 16);  // 填充密钥

        // 第二步：将数据填充至 8 字节
        byte[] plainText = padToBlock(data, 8);  // 填充数据

        // 计算要处理的块数
        int blockCount = plainText.length / 8;
        // The output has the padded length, so it includes the blocks made from padding bytes.
        byte[] result = new byte[plainText.length];

        // 循环处理每个块
        for (int block = 0; block < blockCount; ++block) {
            // 准备当前块的密钥和数据块
            byte[] currentKey = new byte[16];
            byte[] currentData = new byte[8];
            System.arraycopy(keyBytes, 0, currentKey, 0, 16);
            System.arraycopy(plainText, block << 3, currentData, 0, 8);

            // 加密或解密当前块
            byte[] processedData = new byte[8];
            int[] subKeys;

            // The decryption schedule is the encryption schedule in reverse: multiplicative
            // inverses for the first and fourth key of each group, 16-bit negations for the second
            // and third, and the two round-function keys carried over unchanged.
            if (isEncrypt == false) {
                // 由加密子密钥逆序生成解密子密钥
                int[] encryptKeys = expandKey(currentKey);

                int outIndex = 52;
                int inIndex = 0;
                subKeys = new int[52];

                int k1 = inverseMod(encryptKeys[inIndex++]);
                int k2 = (0 - encryptKeys[inIndex++]) & 0xFFFF;
                int k3 = (0 - encryptKeys[inIndex++]) & 0xFFFF;
                int k4 = inverseMod(encryptKeys[inIndex++]);
                subKeys[--outIndex] = k4;
                subKeys[--outIndex] = k3;
                subKeys[--outIndex] = k2;
                subKeys[--outIndex] = k1;
                // In the seven middle groups the negated additive keys trade places, because each
                // round swaps the middle two words.
                for (int round = 1; round < 8; ++round) {
                    int t1 = encryptKeys[inIndex++];
                    int t2 = encryptKeys[inIndex++];
                    subKeys[--outIndex] = t2;
                    subKeys[--outIndex] = t1;
                    k1 = inverseMod(encryptKeys[inIndex++]);
                    k2 = (0 - encryptKeys[inIndex++]) & 0xFFFF;
                    k3 = (0 - encryptKeys[inIndex++]) & 0xFFFF;
                    k4 = inverseMod(encryptKeys[inIndex++]);
                    // 中间轮次交换两个加法子密钥
                    subKeys[--outIndex] = k4;
                    subKeys[--outIndex] = k2;
                    subKeys[--outIndex] = k3;
                    subKeys[--outIndex] = k1;
                }
                int t1 = encryptKeys[inIndex++];
                int t2 = encryptKeys[inIndex++];
                subKeys[--outIndex] = t2;
                subKeys[--outIndex] = t1;
                k1 = inverseMod(encryptKeys[inIndex++]);
                k2 = (0 - encryptKeys[inIndex++]) & 0xFFFF;
                k3 = (0 - encryptKeys[inIndex++]) & 0xFFFF;
                k4 = inverseMod(encryptKeys[inIndex]);
                subKeys[--outIndex] = k4;
                subKeys[--outIndex] = k3;
                subKeys[--outIndex] = k2;
                subKeys[--outIndex] = k1;
            } else {
                subKeys = expandKey(currentKey);
            }

            // 处理数据的加密步骤
            int r0 = readWord(currentData, 0);
            int r1 = readWord(currentData, 2);
            int r2 = readWord(currentData, 4);
            int r3 = readWord(currentData, 6);

            int subkeyIndex = 0;
            // Each round uses six subkeys: four on the input words, then two in the multiply-add
            // step whose results are XORed into all four words.
            for (int round = 0; round < 8; ++round) {
                r0 = multiplyMod(r0, subKeys[subkeyIndex++]);
                r1 += subKeys[subkeyIndex++];

                r1 &= 0xFFFF;
                r2 += subKeys[subkeyIndex++];
                r2 &= 0xFFFF;
                r3 = multiplyMod(r3, subKeys[subkeyIndex++]);
                int temp1 = r1;
                int temp2 = r2;
                int tempA = r2 ^ r0;
                int tempB = r1 ^ r3;
                tempA = multiplyMod(tempA, subKeys[subkeyIndex++]);
                tempB += tempA;
                tempB = multiplyMod(tempB & 65535, subKeys[subkeyIndex++]);
                tempA += tempB;
                tempA &= 65535;

                r0 ^= tempB;
                r3 ^= tempA;
                r1 = tempB ^ temp2;
                r2 = tempA ^ temp1;
            }


            // r2 and r1 are taken crosswise to undo the swap made by the last round; out1 and out2
            // are left unmasked because writeWord keeps only 16 bits.
            int out0 = multiplyMod(r0, subKeys[subkeyIndex++]);
            int out1 = r2 + subKeys[subkeyIndex++];
            int out2 = r1 + subKeys[subkeyIndex++];
            int out3 = multiplyMod(r3, subKeys[subkeyIndex]);

            writeWord(out0, processedData, 0);
            writeWord(out1, processedData, 2);
            writeWord(out2, processedData, 4);
            writeWord(out3, processedData, 6);
            System.arraycopy(processedData, 0, result, block << 3, 8);
        }

        return result;
    }

    // 8. 将十六进制编码的字节数组转换为字节数组
    private static byte[] hexToBytes(byte[] hexBytes) {
        // An odd length throws here and non-hex characters make parseInt throw; decrypt catches
        // both and returns an empty string.
        if (hexBytes.length % 2 != 0) {
            throw new IllegalArgumentException("Length Not Double Num");
        }
        byte[] result = new byte[hexBytes.length / 2];
        for (int i = 0; i < hexBytes.length; i += 2) {
            String hexPair = new String(hexBytes, i, 2);
            // A pair such as "FF" parses to 255 and becomes the byte -1 when cast.
            result[i / 2] = (byte) Integer.parseInt(hexPair, 16);
        }
        return result;
    }
}
