/*
 * Displays the details of one pharmacy, fetched by the PHARMACY_ID argument through
 * PharmacyViewModel. The view model and its three observers (loading, error, pharmacy) are set up
 * in onCreate, before onViewCreated asks for the data. Each pharmacy the view model emits is drawn
 * in one pass: images, company and pharmacist text, payment methods, and the hours, address and
 * map button of the warehouse picked by the WAREHOUSE_ID argument. The hour helpers read times as
 * UTC and give them back in the device's time zone.
 */
package com.ixvavio.farmaciasapp.pharmacy.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.core.ui.setupActionBar
import com.ixvavio.farmaciasapp.core.ui.toSpanned
import com.ixvavio.farmaciasapp.io.model.Pharmacy
import com.ixvavio.farmaciasapp.pharmacy.dialog.WeekDays
import com.ixvavio.farmaciasapp.pharmacy.R
import com.ixvavio.farmaciasapp.pharmacy.viewModel.PharmacyViewModel
import com.squareup.picasso.Picasso
import jp.wasabeef.picasso.transformations.CropCircleTransformation
import kotlinx.android.synthetic.main.fragment_pharmacy.view.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

class PharmacyFragment : Fragment() {

    /**
     * Set in onCreate, so it exists before onViewCreated calls setupInitData.
     */
    private lateinit var pharmacyViewModel: PharmacyViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_pharmacy, container, false)

    /**
     * Runs after onCreate, so the view model and its observers are already in place when the
     * request starts.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupActionBar(titleString = "DETALHES DA LOJA")
        setupInitData()
    }

    private fun setupViewModel() {
        // ViewModelProviders.of(this) scopes the view model to this fragment. The observers use
        // the fragment, not its view, as lifecycle owner, so they are added once per fragment
        // instance.
        pharmacyViewModel = ViewModelProviders.of(this).get(PharmacyViewModel::class.java).apply {
            this.state.loading.observe(this@PharmacyFragment, loadingObserver(R.id.loading_view))
            this.state.exception.observe(this@PharmacyFragment, errorObserver())
            this.state.pharmacy.observe(this@PharmacyFragment, pharmacyObserver())
        }
    }

    /**
     * Does nothing without arguments. A missing PHARMACY_ID key reads as 0, because Bundle.getLong
     * defaults to 0.
     */
    private fun setupInitData() {
        arguments?.let {
            pharmacyViewModel.getPharmacy(pharmacyId = it.getLong("PHARMACY_ID"))
        }
    }

    /**
     * Gives 0 when there are no arguments or no WAREHOUSE_ID key. The pharmacy observer matches
     * this value against warehouse ids.
     */
    internal fun getWareouseId(): Long {
        return arguments?.getLong("WAREHOUSE_ID") ?: 0L
    }

    /**
     * Parses an "HH:mm" string as UTC and formats it in the device's default time zone. For
     * example, "21:30" on a UTC-3 device gives "18:30". Input that does not match the pattern
     * makes parse throw a ParseException.
     */
    internal fun formatHourToUtc(strHour: String): String {
        val df = SimpleDateFormat("HH:mm")
        df.timeZone = TimeZone.getTimeZone("UTC")
        val date = df.parse(strHour)
        return SimpleDateFormat("HH:mm").format(date)
    }

    /**
     * Uses the same UTC-to-local conversion as formatHourToUtc, but prints only the hour with a
     * literal h: "21:30" at UTC-3 gives "18h".
     */
    internal fun formatHourToUtcShort(strHour: String): String {
        val df = SimpleDateFormat("HH:mm")
        df.timeZone = TimeZone.getTimeZone("UTC")
        val date = df.parse(strHour)
        return SimpleDateFormat("HH'h'").format(date)
    }

    /**
     * Gives the local hour as an Int, 0 to 23: "21:30" at UTC-3 gives 18. Minutes are dropped.
     */
    internal fun getHour(strHour: String): Int {
        val df = SimpleDateFormat("HH:mm")
        df.timeZone = TimeZone.getTimeZone("UTC")
        val date = df.parse(strHour)
        return SimpleDateFormat("HH").format(date).toInt()
    }

    /**
     * Every emission redraws the whole screen. Null emissions are ignored, so the last shown
     * pharmacy stays on screen.
     */
    private fun pharmacyObserver(): Observer<Pharmacy?> {
        return Observer { pharmacy ->
            pharmacy ?: return@Observer
            Picasso.get()
                    .load(pharmacy.address?.staticMap)
                    .into(requireView().imagePharmacyMapAddress)

            Picasso.get()
                    .load(pharmacy.coverImages?.image?.fullSize)
                    .into(requireView().imageCoverPharmacy)

            // The picture is scaled to fit 300x300 before being cropped to a circle.
            Picasso.get()
                    .load(pharmacy.picture?.smallSize)
                    .resize(300, 300)
                    .centerInside()
                    .transform(CropCircleTransformation())
                    .into(requireView().imagePharmacy)

            requireView().labelPharmacyCompanyName.setText(pharmacy.nameCompany)

            // The bold markup only takes effect because the string goes through toSpanned.
            requireView().labelPharmacyCnpj.setText("<b>CNPJ:</b> ${pharmacy.cnpj}".toSpanned())

            // Each pharmacist label is only made visible here, never hidden again. A later
            // pharmacy without the field keeps the label's earlier state and text.
            pharmacy.pharmaceuticalDetail?.let { ph ->
                if (!ph.name.isNullOrEmpty()) {
                    requireView().labelPharmaceuticalName.visibility = View.VISIBLE
                    requireView().labelPharmaceuticalName.setText("<b>Farmacêutico responsável:</b><br/>${ph.name}".toSpanned())
                }

                if (!ph.crf.isNullOrEmpty() || !ph.afe.isNullOrEmpty()) {
                    requireView().labelPharmaceuticalCrfAfe.visibility = View.VISIBLE

                    // CRF comes first. The ", " separator before AFE is added only when CRF text
                    // was written: both fields give "CRF: x, AFE: y,".
                    var crfAfe = ""
                    if (!ph.crf.isNullOrEmpty()) {
                        crfAfe = "<b>CRF:</b> ${ph.crf}"
                    }

                    if(!ph.afe.isNullOrEmpty()) {
                        if (crfAfe.isNotEmpty()) crfAfe = "$crfAfe, "
                        crfAfe = "$crfAfe<b>AFE:</b> ${ph.afe},"
                    }

                    requireView().labelPharmaceuticalCrfAfe.setText(crfAfe.toSpanned())
                }

                if (!ph.cmvs.isNullOrEmpty()) {
                    requireView().labelPharmaceuticalCmv.visibility = View.VISIBLE
                    requireView().labelPharmaceuticalCmv.setText("<b>CMVS:</b> ${ph.cmvs}".toSpanned())
                }
            }


            // paymentMethods is read without a null check. An empty list gives just "Aceita ".
            val acceptedPayments = pharmacy.paymentMethods.map { it.title }
            requireView().labelAcceptedPaymentMethods.setText("Aceita ${acceptedPayments.joinToString(", ")}".toSpanned())

            // Clearing first stops repeated emissions from piling up duplicate icons.
            requireView().containerCardIcons.removeAllViews()
            // Only ids 1, 3, 5 and 7 get an icon. Any other method shows only in the text line
            // above. Each icon is skipped when the fragment has no context.
            pharmacy.paymentMethods.forEach {
                when(it.id) {
                    1L -> {
                        // BOLETO
                        context?.let { ctx ->
                            val boletoIcon = LayoutInflater.from(ctx).inflate(R.layout.pharmacy_payment_icon, null)
                            boletoIcon.findViewById<ImageView>(R.id.imagePharmacyPaymentCard).setImageResource(R.drawable.ic_billet)
                            requireView().containerCardIcons.addView(boletoIcon)
                        }
                    }

                    3L -> {
                        // CREDIT
                        context?.let { ctx ->
                            val creditIcon = LayoutInflater.from(ctx).inflate(R.layout.pharmacy_payment_icon, null)
                            creditIcon.findViewById<ImageView>(R.id.imagePharmacyPaymentCard).setImageResource(R.drawable.ic_credit_card)
                            requireView().containerCardIcons.addView(creditIcon)
                        }
                    }

                    5L -> {
                        // CASH
                        context?.let { ctx ->
                            val cashIcon = LayoutInflater.from(ctx).inflate(R.layout.pharmacy_payment_icon, null)
                            cashIcon.findViewById<ImageView>(R.id.imagePharmacyPaymentCard).setImageResource(R.drawable.ic_money)
                            requireView().containerCardIcons.addView(cashIcon)
                        }
                    }

                    7L -> {
                        // DEBIT
                        context?.let { ctx ->
                            val debitIcon = LayoutInflater.from(ctx).inflate(R.layout.pharmacy_payment_icon, null)
                            debitIcon.findViewById<ImageView>(R.id.imagePharmacyPaymentCard).setImageResource(R.drawable.ic_debit_card)
                            requireView().containerCardIcons.addView(debitIcon)
                        }
                    }
                }
            }

            // warehouse is null when warehouses is null or when no id equals the argument,
            // including the default 0.
            val warehouse = pharmacy.warehouses?.find{it.id==getWareouseId()}
            // With no matching warehouse, the address, hours and map button are hidden. Nothing in
            // the branch below makes them visible again.
            if(warehouse==null){
                requireView().labelPharmacyAddress.visibility = View.GONE
                requireView().labelPharmacyAddressLabel.visibility = View.GONE
                requireView().expandablePharmacyHours.visibility = View.GONE
                requireView().buttonSeePharmacyOnMap.visibility = View.GONE
            }
            if(warehouse!=null){
                requireView().expandablePharmacyHours.resIcon = R.drawable.ic_clock


                // Builds one HTML block per hours entry, with the day name taken from WeekDays by
                // id and both times turned into local time.
                requireView().expandablePharmacyHours.description = (warehouse.hours.joinToString("") {
                    "<div style=\"margin-left: 10px; margin-right: 30px;\"><b>${WeekDays.values().find { day -> day.id == it.weekday }?.dayName}:</b> " +
                            "<span style=\"float:right;\">" +
                            "${formatHourToUtc(it.openingTime)}-${formatHourToUtc(it.closingTime)}" +
                            "<span>" +
                            "</div>"
                })

                val city = warehouse.address?.city?.nameCity
                val state = warehouse.address?.city?.state?.nameState
                // Null address parts are put into the string as they are. The same string is shown
                // in the label and passed to the map screen.
                val fullAddress =
                        "${warehouse.address?.street}, ${warehouse.address?.number}, ${warehouse.address?.neighborhood}, $city - $state"

                requireView().labelPharmacyAddress.setText(fullAddress)

                requireView().buttonSeePharmacyOnMap.setOnClickListener {
                    // The tap does nothing when lat or lng is missing.
                    val lat = warehouse.address?.lat
                    val lng = warehouse.address?.lng
                    if (lat != null && lng != null) {
                        // Coordinates go to the map screen as Float, together with the pharmacy
                        // name and fullAddress.
                        findNavController().navigate(
                                PharmacyFragmentDirections.actionPharmacyFragmentToPharmacyMapFragment2(pharmacy.name,fullAddress,lat.toFloat(),lng.toFloat())
                        )
                    }

                }

                val currentTime = Calendar.getInstance()
                // Calendar.DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7; it is turned into the
                // WeekDays id (Monday = 1 to Sunday = 7), which is matched against weekday.
                val dayOfWeek = (currentTime.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1
                // Local hour, 0 to 23, in the same time zone that getHour converts into, so the
                // comparisons below use one clock. Because of the conversion above, dayOfWeek is
                // Sunday 1 → (1+5)%7+1 = 7 and Monday 2 → 1.
                val hourOfDay = currentTime.get(Calendar.HOUR_OF_DAY)
                // Takes the first entry for today. None means the title says closed.
                val infoHourOfDireference = warehouse.hours.find{it.weekday==dayOfWeek}
                // Compares whole hours against the opening and closing times; minutes play no
                // part. Closing "21:30" UTC on a UTC-3 device gives 18, so the title reads
                // open from the opening hour while the local hour is 17 or less. Hours that cross
                // midnight once moved from UTC ("00:00" to "23:59" gives 21 and 20) are open on
                // both sides of it.
                val openingHour = infoHourOfDireference?.let { getHour(it.openingTime) } ?: 0
                val closingHour = infoHourOfDireference?.let { getHour(it.closingTime) } ?: 0
                val openNow = if (openingHour <= closingHour) hourOfDay in openingHour until closingHour
                        else hourOfDay >= openingHour || hourOfDay < closingHour
                // The null check is needed because missing hours default both values to 0, which
                // gives an empty range. Equal hours, such as opening "12:00" and closing "12:30",
                // also give an empty range and read as closed.
                if(infoHourOfDireference!=null  && openNow) {
                    // Shows the closing time in local short form, for example "21:30" UTC becomes
                    // "18h" at UTC-3.
                    requireView().expandablePharmacyHours.title = (
                            "<b>Aberto agora - </b> Fecha às ${
                                formatHourToUtcShort(
                                        infoHourOfDireference.closingTime
                                )
                            }"
                    )
                }else {
                    requireView().expandablePharmacyHours.title = "<b>Fechado</b>"
                }
            }


            // The listener is set only when smartAction exists. It opens search with its
            // identifier and does nothing if the fragment has no context.
            pharmacy.smartAction?.let { smartAction ->
                requireView().buttonSeeOffersPharmacy.setOnClickListener {
                    context?.let { ctx ->
                        startActivity(Actions.openSearch(ctx, smartAction.identifier))
                    }
                }
            }
        }
    }

}
