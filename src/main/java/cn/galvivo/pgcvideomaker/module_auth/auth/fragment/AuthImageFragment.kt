/*
 * Shows one step of an identity-photo flow, chosen by the TYPE_KEY argument: 1 is the ID card
 * front, 2 is its back and 3 is a half-body photo. That type sets the title, the sample image and
 * which camera is used. A CameraX preview and capture use case are bound to the fragment's
 * lifecycle. A capture, or a path from a SelectPhotosCompleteEvent, becomes capturedBitmap and
 * switches the screen from the preview container to the result container. Submit passes cameraType
 * and that bitmap to the host's Listener, so back and submit do nothing until setListener is
 * called.
 */
package cn.galvivo.pgcvideomaker.module_auth.auth.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.Image
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import cn.galvivo.basics.bean.SelectPhotosCompleteEvent
import cn.galvivo.module_publish.activity.PhotoSelectActivity
import cn.galvivo.pgcvideomaker.module_auth.auth.AuthDrawables
import cn.galvivo.pgcvideomaker.module_auth.auth.AuthIds
import cn.galvivo.pgcvideomaker.module_auth.auth.AuthLayouts
import app.util.DensityUtils
import app.util.Logger

import com.google.common.util.concurrent.ListenableFuture
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class AuthImageFragment : Fragment() {
    private var titleText: TextView? = null
    private var sampleImage: ImageView? = null
    private var submitButton: TextView? = null

    private var backButton: ImageView? = null

    private var photoImage: ImageView? = null

    private var captureButton: ImageView? = null

    private var albumButton: TextView? = null
    private var galleryIcon: ImageView? = null

    private var retakeButton: TextView? = null
    private var previewContainer: RelativeLayout? = null
    private var resultContainer: RelativeLayout? = null

    private var imageCapture: ImageCapture? = null
    private var previewView: PreviewView? = null

    /**
     * The listener receives this same object, and the fragment still recycles it when it is
     * replaced and in onDestroyView, so a host that keeps it must copy it first.
     */
    private var capturedBitmap: Bitmap? = null

    val TAG: String = AuthImageFragment::class.java.simpleName


    /**
     * These are starting values only: initView overwrites cameraType from the arguments, and
     * bindCamera picks the selector from it.
     */
    private var cameraSelector: CameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
    private var cameraType = 1

    companion object {
        /**
         * Listed for callers; this class never checks or requests these permissions itself.
         */
        val PERMISSIONS = arrayOf(
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    /**
     * Host callbacks: onBack comes from the back button, and onImageSubmitted comes with the type
     * from the arguments and the current bitmap.
     */
    interface Listener {
        fun onBack()
        fun onImageSubmitted(type: Int, bitmap: Bitmap)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // EventBus throws when the same subscriber registers twice, so the check keeps a repeated
        // onCreate harmless; the subscription lasts until onDestroy, outliving any one view.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(AuthLayouts.fragment_auth_image, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Logger.logWithTag(TAG, "onDestroy")
        // Frees the photo's pixel memory with the view; nulling the field keeps submit and later
        // recycles away from a freed bitmap.
        capturedBitmap?.recycle()
        capturedBitmap = null
    }

    /**
     * Runs on the main thread because it changes views. It expects event.photos to print as JSON
     * with a data object holding absolute_path, and that path is both shown as a URI and decoded
     * into capturedBitmap.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: SelectPhotosCompleteEvent?) {
        if (event == null) {
            return
        }
        // optString gives an empty string when absolute_path is missing; decodeFile then returns
        // null, which leaves capturedBitmap null, so submit sends nothing.
        val jsonObject = JSONObject(event.photos.toString()).optJSONObject("data")
        val absolutePath = jsonObject.optString("absolute_path")
        previewContainer?.visibility = View.GONE
        resultContainer?.visibility = View.VISIBLE
        photoImage?.setImageURI(Uri.parse(absolutePath.toString()))
        Logger.logDebug("absolutePath $absolutePath")
        val bitmap = BitmapFactory.decodeFile(absolutePath.toString())
        // photoImage was already switched to the URI above, so recycling the old bitmap cannot
        // blank the displayed image.
        capturedBitmap?.recycle()
        capturedBitmap = bitmap
    }

    /**
     * The views must be found before initView, which wires click handlers to them and starts the
     * camera into previewView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        titleText = view.findViewById(AuthIds.tv_title)
        sampleImage = view.findViewById(AuthIds.iv_sample)
        submitButton = view.findViewById(AuthIds.tv_submit)
        backButton = view.findViewById(AuthIds.iv_back)
        photoImage = view.findViewById(AuthIds.iv_photo)
        captureButton = view.findViewById(AuthIds.iv_capture)
        albumButton = view.findViewById(AuthIds.tv_album)
        galleryIcon = view.findViewById(AuthIds.iv_gallery)
        retakeButton = view.findViewById(AuthIds.tv_retake)
        previewContainer = view.findViewById(AuthIds.rl_preview)
        resultContainer = view.findViewById(AuthIds.rl_result)
        previewView = view.findViewById(AuthIds.preview_view)

        initView()
    }

    fun initView() {
        Logger.logWithTag(TAG, "initView")
        // A missing argument gives 0, which matches no branch: the layout keeps its own texts and
        // bindCamera uses the back camera.
        cameraType = arguments?.getInt("TYPE_KEY") ?: 0
        when (cameraType) {
            1 -> {
                titleText?.text = "请上传身份证人面照片"
                sampleImage?.setImageDrawable(
                    activity?.applicationContext?.let {
                        ContextCompat.getDrawable(it, AuthDrawables.id_card_front_sample)
                    }
                )
                sampleImage?.visibility = View.VISIBLE
                submitButton?.text = "下一步"
            }
            2 -> {
                titleText?.text = "请上传身份证国徽照片"
                sampleImage?.setImageDrawable(
                    activity?.applicationContext?.let {
                        ContextCompat.getDrawable(it, AuthDrawables.id_card_back_sample)
                    }
                )
                sampleImage?.visibility = View.VISIBLE
                submitButton?.text = "下一步"
            }
            // Type 3 hides the sample, and bindCamera switches to the front camera for it.
            3 -> {
                titleText?.text = "请上传正面半身照片"
                sampleImage?.visibility = View.GONE
                submitButton?.text = "提交"
            }
        }

        backButton?.setOnClickListener {
            listener?.onBack()

        }

        // 用户拍摄照片
        captureButton?.setOnClickListener {
            takePhoto()
        }

        // 打开相册选择照片
        albumButton?.setOnClickListener {
            openGallery()
        }
        galleryIcon?.setOnClickListener {
            openGallery()
        }

        // Only swaps the containers back; the camera stays bound, so the preview resumes without
        // rebinding.
        retakeButton?.setOnClickListener {
            previewContainer?.visibility = View.VISIBLE
            resultContainer?.visibility = View.GONE
        }

        // 提交照片
        submitButton?.setOnClickListener {
            // Nothing is sent until a photo exists; cameraType tells the host which of the three
            // steps this bitmap belongs to.
            capturedBitmap?.let { bitmap ->
                listener?.onImageSubmitted(cameraType, bitmap)
            }
        }
        startCameraPreview()
    }

    fun startCameraPreview() {
        Logger.logWithTag(TAG, "startCameraPreview")
        startCamera()

    }

    /**
     * Copies all of plane 0, with rewind so reading starts at byte zero, and decodes it with
     * BitmapFactory. This works only when the buffer holds encoded data, such as the JPEG that an
     * in-memory ImageCapture delivers; decodeByteArray returns null for data it cannot decode.
     */
    fun convertImage(image: Image): Bitmap {
        val buffer = image.planes[0].buffer
        buffer.rewind()

        val imageSize = buffer.capacity()
        val data = ByteArray(imageSize)
        buffer[data]
        val bitmap = BitmapFactory.decodeByteArray(data, 0, imageSize)
        return bitmap
    }


    fun openGallery() {
        Logger.logWithTag(TAG, "selectImageFromGallery")
        val intent = Intent(context, PhotoSelectActivity::class.java)
        // The extra is a JSON string for PhotoSelectActivity; starting it from the context returns
        // no activity result here, so this fragment takes a picked path only from onMessageEvent.
        intent.putExtra("data", "{\"upload\":false,\"ratio\":1}")
        context?.startActivity(intent)
    }

    fun takePhoto() {
        // Returns silently until bindCamera has built imageCapture, so taps made before the camera
        // provider is ready are ignored.
        val localImageCapture = imageCapture ?: return
        // The callback runs on the main executor, which lets it change views directly.
        localImageCapture.takePicture(ContextCompat.getMainExecutor(requireContext()),
            object : ImageCapture.OnImageCapturedCallback() {
                @SuppressLint("UnsafeExperimentalUsageError")
                override fun onCaptureSuccess(image: ImageProxy) {
                    previewContainer?.visibility = View.GONE
                    resultContainer?.visibility = View.VISIBLE
                    // photoImage gets its own decoded bitmap, separate from the one stored below,
                    // so recycling capturedBitmap later does not clear what is displayed.
                    photoImage?.setImageBitmap(image.image?.let { convertImage(it) })
                    capturedBitmap?.recycle()
                    capturedBitmap = null
                    capturedBitmap = image.image?.let { convertImage(it) }
                    Log.d(TAG, "拍照成功，保存路径: +returnBitMap(savedUri.toString())" + image.image?.let {
                        convertImage(
                            it
                        )
                    })
                    // Closing the ImageProxy after all decoding returns its buffer to CameraX, so
                    // image.image must not be read after this line.
                    image.close()
                }

                // A failed capture only logs: the preview stays visible and capturedBitmap keeps
                // its earlier value.
                override fun onError(exc: ImageCaptureException) {
                    Log.e(TAG, "Photo capture failed: ${exc.message}", exc)
                }
            })
    }


    private var listener: Listener? = null
    fun getListener(): Listener? {
        return listener
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    @SuppressLint("WrongConstant")
    fun startCamera() {
        // getInstance completes asynchronously; binding waits in a listener on the main executor,
        // so the get() call in bindCamera finds the future done and does not block.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(context!!)
        cameraProviderFuture.addListener({ bindCamera(cameraProviderFuture,this) }, ContextCompat.getMainExecutor(requireContext()))
    }

    /**
     * Uses the passed fragment as the LifecycleOwner, so the camera starts and stops with the
     * fragment's lifecycle.
     */
    private fun bindCamera(
        cameraProviderFuture: ListenableFuture<*>,
        fragment: AuthImageFragment,
    ) {
        val cameraProvider = cameraProviderFuture.get() as ProcessCameraProvider
        val preview = Preview.Builder()
            .setTargetResolution(
                Size(
                    DensityUtils.getScreenWidth(fragment.context),
                    DensityUtils.dp2px(376f)
                )
            ).build()

        preview.setSurfaceProvider(previewView?.surfaceProvider)
        // Sets the field that takePhoto reads; until this line runs, capture taps do nothing.
        fragment.imageCapture = ImageCapture.Builder().setTargetResolution(
            Size(
                DensityUtils.getScreenWidth(fragment.context),
                DensityUtils.dp2px(376f)
            )
        ).build()

        // 判断是前置相机（正面半身照） 还是后置相机（身份证正反面）
        if (cameraType != 3) {
            cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
        } else {
            cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA
        }

        val imageAnalyzer =
            ImageAnalysis.Builder().setTargetResolution(
                Size(
                    DensityUtils.getScreenWidth(fragment.context),
                    DensityUtils.dp2px(375f)
                )
            )
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST) //只分析最后的图片,意思是图片分析速度过慢时，将不会进队列缓存
                .build()


        try {
            // unbindAll clears use cases from any earlier bind, so a repeated startCamera rebinds
            // them instead of adding more. A binding failure, such as no camera matching
            // cameraSelector, is only logged.
            cameraProvider.unbindAll()
            cameraProvider.bindToLifecycle(
                fragment,
                cameraSelector,
                imageAnalyzer,
                preview,
                imageCapture
            )
        } catch (exc: Exception) {
            Log.e(TAG, "Use case binding failed", exc)
        }
    }

}
