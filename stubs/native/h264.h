/* Builds a plain H.264 stream for the device stand-ins: Baseline, solid grey, Annex-B with 4-byte
 * start codes. An access unit at the start of a GOP is SPS + PPS + IDR (every macroblock
 * I_16x16 with DC prediction and no residual); the others are one P-slice in which every
 * macroblock is skipped. A real decoder shows it as a grey picture of the given size. */
#ifndef H264_H
#define H264_H
#include <stdint.h>

#define H264_GOP 10
#define H264_MAX_AU 16384   /* enough for 1920x1080: one byte per macroblock plus headers */

typedef struct { uint8_t b[H264_MAX_AU]; int n, nb; unsigned acc; } h264_bits;

static inline void h264_put(h264_bits *w, uint32_t v, int n)
{
    while (n-- > 0) {
        w->acc = (w->acc << 1) | ((v >> n) & 1);
        if (++w->nb == 8) { w->b[w->n++] = (uint8_t)w->acc; w->acc = 0; w->nb = 0; }
    }
}

static inline void h264_ue(h264_bits *w, uint32_t v)
{
    int len = 0;
    v++;
    for (uint32_t t = v; t > 1; t >>= 1) len++;
    h264_put(w, 0, len);
    h264_put(w, v, len + 1);
}

static inline void h264_trailing(h264_bits *w)
{
    h264_put(w, 1, 1);
    while (w->nb) h264_put(w, 0, 1);
}

/* Appends one NAL unit (start code, header byte, RBSP with emulation prevention) at out+n. */
static inline int h264_nal(uint8_t *out, int n, uint8_t header, h264_bits *w)
{
    int zeros = 0;
    out[n++] = 0; out[n++] = 0; out[n++] = 0; out[n++] = 1;
    out[n++] = header;
    for (int i = 0; i < w->n; i++) {
        if (zeros >= 2 && w->b[i] <= 3) { out[n++] = 3; zeros = 0; }
        out[n++] = w->b[i];
        zeros = w->b[i] == 0 ? zeros + 1 : 0;
    }
    return n;
}

/* Writes access unit number `frame` (counted from the stream start) of a w x h stream (multiples
 * of 16) into out, which must hold 2 * H264_MAX_AU bytes; returns its length. b is scratch. */
static inline int h264_access_unit(h264_bits *b, uint8_t *out, int w, int h, long frame)
{
    int n = 0, mbs = (w / 16) * (h / 16), pos = (int)(frame % H264_GOP);

    if (pos == 0) {
        memset(b, 0, sizeof(*b));                       /* SPS */
        h264_put(b, 66, 8); h264_put(b, 0xC0, 8); h264_put(b, 40, 8);
        h264_ue(b, 0); h264_ue(b, 0); h264_ue(b, 2); h264_ue(b, 1); h264_put(b, 0, 1);
        h264_ue(b, w / 16 - 1); h264_ue(b, h / 16 - 1);
        h264_put(b, 1, 1); h264_put(b, 1, 1); h264_put(b, 0, 1); h264_put(b, 0, 1);
        h264_trailing(b);
        n = h264_nal(out, n, 0x67, b);

        memset(b, 0, sizeof(*b));                       /* PPS */
        h264_ue(b, 0); h264_ue(b, 0); h264_put(b, 0, 2); h264_ue(b, 0); h264_ue(b, 0); h264_ue(b, 0);
        h264_put(b, 0, 3); h264_ue(b, 0); h264_ue(b, 0); h264_ue(b, 0); h264_put(b, 0, 3);
        h264_trailing(b);
        n = h264_nal(out, n, 0x68, b);

        memset(b, 0, sizeof(*b));                       /* IDR slice */
        h264_ue(b, 0); h264_ue(b, 7); h264_ue(b, 0); h264_put(b, 0, 4);
        h264_ue(b, (uint32_t)((frame / H264_GOP) & 1)); /* idr_pic_id differs between neighbours */
        h264_put(b, 0, 2); h264_ue(b, 0);               /* ref marking, slice_qp_delta */
        for (int i = 0; i < mbs; i++)                   /* I_16x16 DC, chroma DC, qp delta 0, no DC coefficient */
            h264_put(b, 0x27, 8);
        h264_trailing(b);
        return h264_nal(out, n, 0x65, b);
    }
    memset(b, 0, sizeof(*b));                           /* P slice, all macroblocks skipped */
    h264_ue(b, 0); h264_ue(b, 5); h264_ue(b, 0); h264_put(b, (uint32_t)pos, 4);
    h264_put(b, 0, 3); h264_ue(b, 0);                   /* no override, no reordering, no marking, qp delta */
    h264_ue(b, (uint32_t)mbs);
    h264_trailing(b);
    return h264_nal(out, n, 0x41, b);
}

#endif
