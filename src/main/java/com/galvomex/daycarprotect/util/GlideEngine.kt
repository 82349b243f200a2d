package com.galvomex.daycarprotect.util

/**
 * The same PictureSelector image loader as sc.com.househiremanger.imageselector.GlideEngine, for this package's
 * ImageSelectorUtil.
 */
class GlideEngine : sc.com.househiremanger.imageselector.GlideEngine()
