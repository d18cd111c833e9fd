/*
 * Collects one identity-check photo for the step chosen by the "TYPE_KEY" argument and passes it
 * to an OnAuthImageListener when the user submits. initView sets the texts and click handlers for
 * that step. It then calls startCameraPreview, which leads through initCamera to
 * bindCameraUseCases; that binds preview, capture and analysis to this fragment, using the front
 * camera only for type 3. A photo arrives either from capturePhoto or from an EventBus
 * MessageEvent carrying a file path after openGallery. Both paths hide the camera layout, show the
 * result layout and replace the held bitmap after recycling the old one. EventBus registration
 * lasts from onCreate to onDestroy, while the bitmap is released in onDestroyView.
 */
package cn.galvivo.pgcvideomaker.module_auth.auth.fragment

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

import cn.galvivo.pgcvideomaker.module_auth.R

import com.blankj.utilcode.util.r_2
import com.example.module_publish.activity.PhotoSelectActivity
import com.google.common.util.concurrent.ListenableFuture

import event.MessageEvent

import java.nio.ByteBuffer

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import utils.DialogUtils
import utils.LogUtils2

class LiveHostAuthImageFragment : Fragment() {

    /**
     * Null until bindCameraUseCases runs after the camera provider is ready, so a capture click
     * before that does nothing.
     */
    private var imageCapture: ImageCapture? = null
    /**
     * Set by the host; while it is null, the back and submit clicks have no effect.
     */
    var listener: OnAuthImageListener? = null
    /**
     * The photo most recently captured or picked. It is the value submitted, and each new photo
     * recycles the previous one before replacing it.
     */
    private var bitmap: Bitmap? = null
    /**
     * Overwritten in bindCameraUseCases according to authType before the camera is bound.
     */
    private var cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
    val logTag = LiveHostAuthImageFragment::class.java.simpleName

    // 类型：
    // 1 身份证人像面
    // 2 身份证国徽面
    // 3 正面半身照
    private var authType = 1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_live_host_auth_image, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()

        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * The bitmap is freed with the view, even though the fragment and its EventBus subscription
     * live until onDestroy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        LogUtils2.debug(logTag, "onDestroy")
        bitmap?.recycle()
        bitmap = null
    }

    /**
     * Runs on the main thread because it changes views. It expects event.data to be JSON with a
     * "data" object that holds absolute_path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent?) {
        // Null events are ignored, leaving the current layout and bitmap untouched.
        if (event == null){
            return
        }

        //解析json
        val absolutePath = JSONObject(event.data.toString()).optJSONObject("data")?.optString("absolute_path")!!
        // Switches to the result layout and shows the file through its URI, so the ImageView does
        // not depend on the held bitmap.
        view?.findViewById<RelativeLayout>(R.id.cameraLayout)?.visibility = View.GONE
        view?.findViewById<RelativeLayout>(R.id.layoutCaptureResult)?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.ivCaptureResult)?.setImageURI(Uri.parse(absolutePath.toString()))
        LogUtils2.info("absolutePath $absolutePath")
        // The new file is decoded first; only then is the previous bitmap recycled and replaced.
        val tempBitmap = BitmapFactory.decodeFile(absolutePath.toString())

        bitmap?.recycle()
        bitmap = null

        bitmap = tempBitmap

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LogUtils2.debug(logTag, "onViewCreated")
        // initView uses requireView, so it can only run once the view exists, which is why it is
        // called here.
        initView()

    }

    fun initView() {
        LogUtils2.debug(logTag, "initView")
        // A missing argument yields 0, which matches no branch below. The layout then keeps its
        // defaults and the back camera is used, since 0 is not 3.
        authType = arguments?.getInt("TYPE_KEY") ?: 0

        // Types 1 and 2 show an ID-card guide drawable and a "next" label; type 3 hides the guide
        // and labels the button as submit.
        when (authType) {
            1 -> {
                requireView().findViewById<TextView>(R.id.tvHostCameraTipOne)?.text = "请上传身份证人面照片"
                requireView().findViewById<ImageView>(R.id.ivHostCameraIdType)?.apply {
                    setImageDrawable(activity?.applicationContext?.let { ContextCompat.getDrawable(it, R.drawable.host_auth_face_bg) })
                }
                requireView().findViewById<ImageView>(R.id.ivHostCameraIdType)?.visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvHostAuthSubmit)?.text = "下一步"

            }
            2 -> {
                requireView().findViewById<TextView>(R.id.tvHostCameraTipOne)?.text = "请上传身份证国徽照片"
                requireView().findViewById<ImageView>(R.id.ivHostCameraIdType)?.apply {
                    setImageDrawable(activity?.applicationContext?.let { ContextCompat.getDrawable(it, R.drawable.host_auth_id_front_bg) })
                }
                requireView().findViewById<ImageView>(R.id.ivHostCameraIdType)?.visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvHostAuthSubmit)?.text = "下一步"

            }
            3 -> {
                requireView().findViewById<TextView>(R.id.tvHostCameraTipOne)?.text = "请上传正面半身照片"
                requireView().findViewById<ImageView>(R.id.ivHostCameraIdType)?.visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvHostAuthSubmit)?.text = "提交"

            }
        }

        // Each handler forwards to a companion helper, passing this fragment explicitly.
        requireView().findViewById<ImageView>(R.id.ivHostAuthBack)?.setOnClickListener { LiveHostAuthImageFragment.onBackClick(this, it) }
        requireView().findViewById<ImageView>(R.id.ivHostTakePhoto)?.setOnClickListener { LiveHostAuthImageFragment.onCaptureClick(this, it) }
        requireView().findViewById<TextView>(R.id.tvHostSelectFromGallery)?.setOnClickListener { LiveHostAuthImageFragment.onGalleryClick(this, it) }
        // This button and the gallery text both end in openGallery.
        requireView().findViewById<ImageView>(R.id.ivHostSelectFromAlbum)?.setOnClickListener { LiveHostAuthImageFragment.onAlbumClick(this, it) }
        requireView().findViewById<TextView>(R.id.tvHostCameraRetake)?.setOnClickListener { LiveHostAuthImageFragment.onRetakeClick(this, it) }
        requireView().findViewById<TextView>(R.id.tvHostAuthSubmit)?.setOnClickListener { LiveHostAuthImageFragment.onSubmitClick(this, it) }

        // The camera is rebound each time the view is created.
        startCameraPreview()

    }

    /**
     * The helpers are static and receive the fragment as a parameter; being in the companion, they
     * can read its private fields.
     */
    companion object {
        // 使用CameraX绑定用例
        private fun bindCameraUseCases(cameraProviderFuture: ListenableFuture<ProcessCameraProvider>, fragment: LiveHostAuthImageFragment) {
            // get() does not wait here, because this runs from the future's listener after it has
            // completed.
            val cameraProvider = cameraProviderFuture.get()
            // 预览
            val preview =
                Preview.Builder().setTargetResolution(Size(DialogUtils.screenWidth(fragment.context), r_2.a(375F)))
                    .build()
                    .apply { setSurfaceProvider(fragment.requireView().findViewById<PreviewView>(R.id.cameraPreview).createSurfaceProvider()) }
            // 拍照
            fragment.imageCapture = ImageCapture.Builder().setTargetResolution(Size(DialogUtils.screenWidth(fragment.context), r_2.a(375F))).build()

            // The front camera is used only for type 3 (the half-body photo). The selector must be
            // set before bindToLifecycle below reads it.
            if (fragment.authType != 3) {
                fragment.cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
            } else {
                fragment.cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA
            }


            // Uses the same target size as preview and capture; STRATEGY_KEEP_ONLY_LATEST drops
            // frames that have not been consumed instead of queuing them.
            val imageAnalyzer =
                ImageAnalysis.Builder().setTargetResolution(Size(DialogUtils.screenWidth(fragment.context), r_2.a(375F)))
                    .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build()
            // unbindAll clears use cases left from an earlier binding, for example from a
            // recreated view, before this fragment's lifecycle takes over.
            try {
                // 解绑所有用例
                cameraProvider.unbindAll()
                // 绑定用例到生命周期
                cameraProvider.bindToLifecycle(fragment, fragment.cameraSelector, imageAnalyzer, preview, fragment.imageCapture)

            } catch (exc: Exception) {
                // A binding failure is only logged, and imageCapture stays assigned even though it
                // is not bound.
                Log.e(fragment.logTag, "Use case binding failed", exc)
            }
        }

        //返回
        private fun onBackClick(requireFragment: LiveHostAuthImageFragment, view: View) {
            // Does nothing when no listener is set.
            requireFragment.listener?.onBack()
        }

        //拍照
        private fun onCaptureClick(requireFragment: LiveHostAuthImageFragment, view: View) {
            requireFragment.capturePhoto()
        }

        //相册
        private fun onGalleryClick(requireFragment: LiveHostAuthImageFragment, view: View) {
            requireFragment.openGallery()
        }

        //相册
        private fun onAlbumClick(requireFragment: LiveHostAuthImageFragment, view: View) {
            requireFragment.openGallery()
        }

        //重拍
        private fun onRetakeClick(requireFragment: LiveHostAuthImageFragment, view: View) {
            // Only the visibility is restored; the held bitmap stays, so submit still sends the
            // previous photo until a new one replaces it.
            requireFragment.requireView().findViewById<RelativeLayout>(R.id.cameraLayout)?.visibility =
                View.VISIBLE
            requireFragment.requireView().findViewById<RelativeLayout>(R.id.layoutCaptureResult)?.visibility =
                View.GONE
        }

        //提交
        private fun onSubmitClick(requireFragment: LiveHostAuthImageFragment, view: View) {
            requireFragment.run {
                // Submit is ignored until a photo exists; authType tells the listener which step
                // the bitmap belongs to.
                if (bitmap != null){
                    listener?.onSubmit(authType, bitmap!!)
                }
            }
        }
    }

    fun openGallery() {
        LogUtils2.debug(logTag, "selectImageFromGallery")

        // No activity result is read here; this fragment receives picked images only through
        // onMessageEvent.
        val intent = Intent(context, PhotoSelectActivity::class.java)
        intent.putExtra("data", "{\"upload\":false,\"ratio\":1}")
        // When the fragment is detached, context is null and nothing is started.
        context?.startActivity(intent)
    }

    fun capturePhoto() {
        val imageCapture = imageCapture ?: return
        // The main executor lets the callbacks below change views directly.
        imageCapture.takePicture(
            ContextCompat.getMainExecutor(context),
            object : ImageCapture.OnImageCapturedCallback() {
                @SuppressLint("UnsafeExperimentalUsageError")
                override fun onCaptureSuccess(image: ImageProxy) {
                    view?.findViewById<RelativeLayout>(R.id.cameraLayout)?.visibility = View.GONE
                    view?.findViewById<RelativeLayout>(R.id.layoutCaptureResult)?.visibility = View.VISIBLE
                    // The ImageView gets its own decoded copy, so recycling the held bitmap later
                    // does not clear what is shown.
                    view?.findViewById<ImageView>(R.id.ivCaptureResult)?.setImageBitmap(image.image?.let { imageToBitmap(it) })
                    bitmap?.recycle()
                    bitmap = null
                    // If the ImageProxy has no underlying Image, bitmap stays null and submit does
                    // nothing.
                    bitmap = image.image?.let { imageToBitmap(it) }
                    // 在这里处理捕获的图像
                    Log.d(logTag, "拍照成功，保存路径: +returnBitMap(savedUri.toString())" + image.image?.let { imageToBitmap(it) })
                    // Closing hands the buffer back to CameraX; it has to come after every use of
                    // image.image above.
                    image.close()
                }

                // On failure the camera layout stays visible and the held bitmap is unchanged.
                override fun onError(exception: ImageCaptureException) {
                    Log.e(logTag, "Photo capture failed: ${exception.message}", exception)
                }
            },
        )
    }


    /**
     * Treats plane 0 as encoded image bytes (ImageCapture delivers JPEG in a single plane) and
     * decodes the whole buffer with BitmapFactory.
     */
    fun imageToBitmap(image: Image): Bitmap {
        val buffer: ByteBuffer = image.planes[0].buffer
        buffer.rewind() // 重置ByteBuffer的位置以确保从头开始读取
        // The array is sized to the buffer capacity and filled from position 0 after the rewind
        // above.
        val bytes = ByteArray(buffer.capacity())
        buffer.get(bytes)
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    /**
     * 开始预览
     */
    fun startCameraPreview() {
        LogUtils2.debug(logTag, "startCameraPreview")
        // Starting the preview only delegates to initCamera; all binding happens asynchronously in
        // bindCameraUseCases.
        initCamera()
    }

    /**
     * 初始化相机
     */
    @SuppressLint("WrongConstant")
    fun initCamera() {
        // The fragment must be attached here, because context!! throws otherwise.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(context!!)
        // The main executor runs the binding on the UI thread, where it reads views and binds to
        // this fragment's lifecycle.
        cameraProviderFuture.addListener({ bindCameraUseCases(cameraProviderFuture, this) }, ContextCompat.getMainExecutor(context))
    }

    /**
     * Implemented by the host. The bitmap passed to onSubmit is still owned by this fragment,
     * which recycles it when a new photo arrives or the view is destroyed.
     */
    interface OnAuthImageListener {
        fun onBack()

        fun onSubmit(type: Int, bitmap: Bitmap)
    }


}
