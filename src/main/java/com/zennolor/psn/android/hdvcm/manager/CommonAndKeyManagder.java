/*
 * Translates a generic preference-key string resource id into the id of a variant key, chosen by
 * the current connection mode or configuration server, so that settings can be stored separately
 * per mode. getInstance builds one shared instance, sets default selections, and fills four
 * String-to-String maps whose keys and values are resource ids written as decimal text. Three
 * selection fields, changed through setters that take a lock, decide which map selectPreferenceKey
 * consults. STUN server keys follow the config server type; other keys follow the key selection
 * type, and when that type is "0", the connection mode. A key missing from the chosen map comes
 * back as its own id, and an invalid selection value raises IllegalArgumentException.
 */
package com.zennolor.psn.android.hdvcm.manager;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.zennolor.psn.android.hdvcm.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 共通ユーティリティマネージャ/キー管理マネージャークラスです
 * {@link java.lang.Object Object}
 */
public class CommonAndKeyManagder {

    /**
     * Private<br>共通処理マネージャのインスタンス
     */
    private static CommonAndKeyManagder instance = null;
    /**
     * Private<br>共通処理マネージャのコンテキスト
     */
    private Context mContext;
    /**
     * Private<br>App管理のリソースインスタンス
     */
    private Resources mResources;
    /**
     * Private<br>IP key変換マップ
     */
    private Map<String, String> mIpKeyChangeTable;
    /**
     * Private<br>NAT key変換マップ
     */
    private Map<String, String> mNatKeyChangeTable;
    /**
     * Private<br>PRD STUNサーバーkey変換マップ
     */
    private Map<String, String> mPrdKeyChangeTable;
    /**
     * Private<br>STG STUNサーバーkey変換マップ
     */
    private Map<String, String> mStgKeyChangeTable;
    /**
     * Key選択状態の同時参照管理のロック
     */
    private ReentrantLock mOnCallStateLock = new ReentrantLock();
    /**
     * Public<br>PreferenceのKey選択タイプ<br>0：接続モードに従う 1：NAT 2：IP 3：変換なし
     */
    public String mUpDatePerfType;
    /**
     * Public<br>PreferenceのConnectionMode<br>IP：2　NAT：1　なし：0
     */
    public String mConnectionMode;
    /**
     * Public<br>PreferenceのConfigServerType<br>STG：1　PRD：2
     */
    public String mConfigServerType;
    /**
     * Public<br>NAT（接続モード／Key選択タイプ）
     */
    public static final String PREF_SELECT_NAT = "1";
    /**
     * Public<br>PRD（ConfigServerType）
     */
    public static final String PREF_SELECT_PRD = "2";
    /**
     * Public<br>IP（接続モード／Key選択タイプ）
     */
    public static final String PREF_SELECT_IP = "2";
    /**
     * Public<br>なし（接続モードに従う）
     */
    public static final String PREF_SELECT_NON = "0";
    /**
     * Public<br>STG（ConfigServerType）
     */
    public static final String PREF_SELECT_STG = "1";
    /**
     * Public<br>変換なし（元のKeyをそのまま使用）
     */
    public static final String PREF_SELECT_OLD = "3";
    public static final String DEF_PREF_THIS_VERSION = "Preference_Version_001";
    /**
     * For Pref key error.
     */
    public static final String KEY_ERROR_CHOICE_DESTINATION_DOESNT_EXIST
            = "pref_error_choice_destination_doesnt_exist";

    /**
     * Fills the IP-mode map and is called once from getInstance, after the constructor has created
     * the map. Each entry maps a generic key id to an ip-prefixed id, or to a com-prefixed id for
     * settings held in one place whatever the mode. Both sides are resource ids turned into
     * decimal strings, so a lookup must use String.valueOf of the int id, as selectPreferenceKey
     * does.
     */
    private void createIPKeyTable() {

        // This map and the NAT map both send the connection mode key to the same com-prefixed id,
        // so looking it up gives the same result whichever mode is selected.
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_connection_mode_key), String
                .valueOf(R.string.pref_com_connection_mode_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_max_bandwidth_key), String
                .valueOf(R.string.pref_ip_max_bandwidth_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_720p_communication_key), String
                .valueOf(R.string.pref_ip_720p_communication_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_encryption_key), String
                .valueOf(R.string.pref_ip_encryption_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_encryptionkey_key), String
                .valueOf(R.string.pref_ip_encryptionkey_key));
        // The location entries exist only in this map. Under NAT selection these ids are not
        // found, and selectPreferenceKey falls back to returning the generic id.
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_location_key), String
                .valueOf(R.string.pref_ip_location_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_location_name_key), String
                .valueOf(R.string.pref_ip_location_name_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_anser_mode_type_key), String
                .valueOf(R.string.pref_ip_anser_mode_type_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_dualstream_used_key), String
                .valueOf(R.string.pref_ip_dualstream_used_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_dual_decode_setting_key), String
                .valueOf(R.string.pref_ip_dual_decode_setting_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_network_connection_status_key), String
                .valueOf(R.string.pref_ip_network_connection_status_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_encryption_status_key), String
                .valueOf(R.string.pref_ip_encryption_status_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_camera_status_key), String
                .valueOf(R.string.pref_ip_camera_status_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_mic_detection_key), String
                .valueOf(R.string.pref_ip_mic_detection_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_dualstream_icon_status_key), String
                .valueOf(R.string.pref_ip_dualstream_icon_status_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_rtp_rtcp_enable_flag_key), String
                .valueOf(R.string.pref_ip_rtp_rtcp_enable_flag_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_rtp_for_audio_key), String
                .valueOf(R.string.pref_ip_rtp_for_audio_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_rtcp_for_audio_key), String
                .valueOf(R.string.pref_ip_rtcp_for_audio_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_rtp_for_video_key), String
                .valueOf(R.string.pref_ip_rtp_for_video_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_rtcp_for_video_key), String
                .valueOf(R.string.pref_ip_rtcp_for_video_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_rtp_for_sub_video_key), String
                .valueOf(R.string.pref_ip_rtp_for_sub_video_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_rtcp_for_sub_video_key), String
                .valueOf(R.string.pref_ip_rtcp_for_sub_video_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_bfcp_enable_flag_key), String
                .valueOf(R.string.pref_ip_bfcp_enable_flag_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_bfcp_port_number_key), String
                .valueOf(R.string.pref_ip_bfcp_port_number_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_packet_size_key), String
                .valueOf(R.string.pref_ip_packet_size_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_qos_used_status_key), String
                .valueOf(R.string.pref_ip_qos_used_status_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_vpn_use_method_key), String
                .valueOf(R.string.pref_ip_vpn_use_method_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_sip_enable_flag_key), String
                .valueOf(R.string.pref_ip_sip_enable_flag_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_sip_port_number_key), String
                .valueOf(R.string.pref_ip_sip_port_number_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_static_nat_settings_key), String
                .valueOf(R.string.pref_ip_static_nat_settings_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_wan_ip_auto_gettings_key), String
                .valueOf(R.string.pref_ip_wan_ip_auto_gettings_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_wan_ip_address_key), String
                .valueOf(R.string.pref_ip_wan_ip_address_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_wan_sip_port_number_key), String
                .valueOf(R.string.pref_ip_wan_sip_port_number_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_wan_rtp_for_audio_key), String
                .valueOf(R.string.pref_ip_wan_rtp_for_audio_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_wan_rtcp_for_audio_key), String
                .valueOf(R.string.pref_ip_wan_rtcp_for_audio_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_wan_rtp_for_video_key), String
                .valueOf(R.string.pref_ip_wan_rtp_for_video_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_wan_rtcp_for_video_key), String
                .valueOf(R.string.pref_ip_wan_rtcp_for_video_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_wan_bfcp_port_number_key), String
                .valueOf(R.string.pref_ip_wan_bfcp_port_number_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_wan_rtp_for_sub_video_key), String
                .valueOf(R.string.pref_ip_wan_rtp_for_sub_video_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_wan_rtcp_for_sub_video_key), String
                .valueOf(R.string.pref_ip_wan_rtcp_for_sub_video_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_outgoing_nat_traversal_key), String
                .valueOf(R.string.pref_ip_outgoing_nat_traversal_key));
        mIpKeyChangeTable
                .put(String.valueOf(R.string.pref_sip_transport_protocol_key), String
                        .valueOf(R.string.pref_ip_sip_transport_protocol_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_sip_incomming_transport_protocol_key),
                String.valueOf(R.string.pref_ip_sip_incomming_transport_protocol_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_camera_use_telephone_call_start_key),
                String.valueOf(R.string.pref_ip_camera_use_telephone_call_start_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_mic_use_telephone_call_start_key),
                String.valueOf(R.string.pref_ip_mic_use_telephone_call_start_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_dial_tone_output_status_key), String
                .valueOf(R.string.pref_ip_dial_tone_output_status_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_echo_canceller_key), String
                .valueOf(R.string.pref_ip_echo_canceller_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_layout_online_format_key), String
                .valueOf(R.string.pref_ip_layout_online_format_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_layout_offline_format_key), String
                .valueOf(R.string.pref_ip_layout_offline_format_key));
        // From here on, the registration, activation, terminal number, EULA, download time,
        // license, service and version entries map to com-prefixed ids, and the NAT map lists the
        // same targets, so these values are shared between IP and NAT modes.
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_saes_registration_key_key), String
                .valueOf(R.string.pref_com_saes_registration_key_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_activation_key_no_key), String
                .valueOf(R.string.pref_com_activation_key_no_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_registration_id_key), String
                .valueOf(R.string.pref_com_registration_id_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_terminalnumber_key), String
                .valueOf(R.string.pref_com_terminalnumber_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_confirmed_eula_version_key), String
                .valueOf(R.string.pref_com_confirmed_eula_version_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_configinfo_download_time_key), String
                .valueOf(R.string.pref_com_configinfo_download_time_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_saes_license_paying_flag_key), String
                .valueOf(R.string.pref_com_saes_license_paying_flag_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_ip_mode_availability_key), String
                .valueOf(R.string.pref_com_ip_mode_availability_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_service_use_possible_key), String
                .valueOf(R.string.pref_com_service_use_possible_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_saes_service_expire_key), String
                .valueOf(R.string.pref_com_saes_service_expire_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_version_key), String
                .valueOf(R.string.pref_com_version_key));
        // These three entries map an id to itself, which gives the same result as the fallback for
        // an unmapped key. The NAT map holds the same three.
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_registration_key_key), String
                .valueOf(R.string.pref_registration_key_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_license_paying_flag_key), String
                .valueOf(R.string.pref_license_paying_flag_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_service_expire_key), String
                .valueOf(R.string.pref_service_expire_key));
        mIpKeyChangeTable.put(String.valueOf(R.string.pref_terminalid1_key), String
                .valueOf(R.string.pref_com_terminalid1_key));
		// Camera availability maps to an ip-prefixed id here and to a nat-prefixed id in the NAT
		// map, so each mode keeps its own value.
		mIpKeyChangeTable.put(String.valueOf(R.string.pref_camera_availability_key),
			String.valueOf(R.string.pref_ip_camera_availability_key));
    }

    /**
     * Fills the NAT-mode map in the same way as the IP one. Media and call entries point to
     * nat-prefixed ids. The SIP, static NAT, WAN and outgoing traversal entries point to the very
     * same ip-prefixed ids that the IP map uses, so under either mode those keys resolve to one
     * shared setting. There are no location entries here.
     */
    private void createNATKeyTable() {

        mNatKeyChangeTable.put(String.valueOf(R.string.pref_connection_mode_key), String
                .valueOf(R.string.pref_com_connection_mode_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_max_bandwidth_key), String
                .valueOf(R.string.pref_nat_max_bandwidth_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_720p_communication_key), String
                .valueOf(R.string.pref_nat_720p_communication_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_encryption_key), String
                .valueOf(R.string.pref_nat_encryption_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_encryptionkey_key), String
                .valueOf(R.string.pref_nat_encryptionkey_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_anser_mode_type_key), String
                .valueOf(R.string.pref_nat_anser_mode_type_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_dualstream_used_key), String
                .valueOf(R.string.pref_nat_dualstream_used_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_dual_decode_setting_key), String
                .valueOf(R.string.pref_nat_dual_decode_setting_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_network_connection_status_key), String
                .valueOf(R.string.pref_nat_network_connection_status_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_encryption_status_key), String
                .valueOf(R.string.pref_nat_encryption_status_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_camera_status_key), String
                .valueOf(R.string.pref_nat_camera_status_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_mic_detection_key), String
                .valueOf(R.string.pref_nat_mic_detection_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_dualstream_icon_status_key), String
                .valueOf(R.string.pref_nat_dualstream_icon_status_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_rtp_rtcp_enable_flag_key), String
                .valueOf(R.string.pref_nat_rtp_rtcp_enable_flag_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_rtp_for_audio_key), String
                .valueOf(R.string.pref_nat_rtp_for_audio_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_rtcp_for_audio_key), String
                .valueOf(R.string.pref_nat_rtcp_for_audio_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_rtp_for_video_key), String
                .valueOf(R.string.pref_nat_rtp_for_video_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_rtcp_for_video_key), String
                .valueOf(R.string.pref_nat_rtcp_for_video_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_rtp_for_sub_video_key), String
                .valueOf(R.string.pref_nat_rtp_for_sub_video_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_rtcp_for_sub_video_key), String
                .valueOf(R.string.pref_nat_rtcp_for_sub_video_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_bfcp_enable_flag_key), String
                .valueOf(R.string.pref_nat_bfcp_enable_flag_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_bfcp_port_number_key), String
                .valueOf(R.string.pref_nat_bfcp_port_number_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_packet_size_key), String
                .valueOf(R.string.pref_nat_packet_size_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_qos_used_status_key), String
                .valueOf(R.string.pref_nat_qos_used_status_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_vpn_use_method_key), String
                .valueOf(R.string.pref_nat_vpn_use_method_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_sip_enable_flag_key), String
                .valueOf(R.string.pref_ip_sip_enable_flag_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_sip_port_number_key), String
                .valueOf(R.string.pref_ip_sip_port_number_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_static_nat_settings_key), String
                .valueOf(R.string.pref_ip_static_nat_settings_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_wan_ip_auto_gettings_key), String
                .valueOf(R.string.pref_ip_wan_ip_auto_gettings_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_wan_ip_address_key), String
                .valueOf(R.string.pref_ip_wan_ip_address_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_wan_sip_port_number_key), String
                .valueOf(R.string.pref_ip_wan_sip_port_number_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_wan_rtp_for_audio_key), String
                .valueOf(R.string.pref_ip_wan_rtp_for_audio_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_wan_rtcp_for_audio_key), String
                .valueOf(R.string.pref_ip_wan_rtcp_for_audio_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_wan_rtp_for_video_key), String
                .valueOf(R.string.pref_ip_wan_rtp_for_video_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_wan_rtcp_for_video_key), String
                .valueOf(R.string.pref_ip_wan_rtcp_for_video_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_wan_bfcp_port_number_key), String
                .valueOf(R.string.pref_ip_wan_bfcp_port_number_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_wan_rtp_for_sub_video_key), String
                .valueOf(R.string.pref_ip_wan_rtp_for_sub_video_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_wan_rtcp_for_sub_video_key), String
                .valueOf(R.string.pref_ip_wan_rtcp_for_sub_video_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_outgoing_nat_traversal_key), String
                .valueOf(R.string.pref_ip_outgoing_nat_traversal_key));
        mNatKeyChangeTable
                .put(String.valueOf(R.string.pref_sip_transport_protocol_key), String
                        .valueOf(R.string.pref_ip_sip_transport_protocol_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_sip_incomming_transport_protocol_key),
                String.valueOf(R.string.pref_ip_sip_incomming_transport_protocol_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_camera_use_telephone_call_start_key),
                String.valueOf(R.string.pref_nat_camera_use_telephone_call_start_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_mic_use_telephone_call_start_key),
                String.valueOf(R.string.pref_nat_mic_use_telephone_call_start_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_dial_tone_output_status_key), String
                .valueOf(R.string.pref_nat_dial_tone_output_status_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_echo_canceller_key), String
                .valueOf(R.string.pref_nat_echo_canceller_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_layout_online_format_key), String
                .valueOf(R.string.pref_nat_layout_online_format_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_layout_offline_format_key), String
                .valueOf(R.string.pref_nat_layout_offline_format_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_saes_registration_key_key), String
                .valueOf(R.string.pref_com_saes_registration_key_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_activation_key_no_key), String
                .valueOf(R.string.pref_com_activation_key_no_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_registration_id_key), String
                .valueOf(R.string.pref_com_registration_id_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_terminalnumber_key), String
                .valueOf(R.string.pref_com_terminalnumber_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_confirmed_eula_version_key), String
                .valueOf(R.string.pref_com_confirmed_eula_version_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_configinfo_download_time_key), String
                .valueOf(R.string.pref_com_configinfo_download_time_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_saes_license_paying_flag_key), String
                .valueOf(R.string.pref_com_saes_license_paying_flag_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_ip_mode_availability_key), String
                .valueOf(R.string.pref_com_ip_mode_availability_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_service_use_possible_key), String
                .valueOf(R.string.pref_com_service_use_possible_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_saes_service_expire_key), String
                .valueOf(R.string.pref_com_saes_service_expire_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_version_key), String
                .valueOf(R.string.pref_com_version_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_registration_key_key), String
                .valueOf(R.string.pref_registration_key_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_license_paying_flag_key), String
                .valueOf(R.string.pref_license_paying_flag_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_service_expire_key), String
                .valueOf(R.string.pref_service_expire_key));
        mNatKeyChangeTable.put(String.valueOf(R.string.pref_terminalid1_key), String
                .valueOf(R.string.pref_com_terminalid1_key));
		mNatKeyChangeTable.put(String.valueOf(R.string.pref_camera_availability_key),
			String.valueOf(R.string.pref_nat_camera_availability_key));
    }

    /**
     * Maps the STUN server keys to PRD variants: address, auth and two ports for each of three
     * servers, twelve entries in all. selectPreferenceKey reads this map only when the config
     * server type is "2".
     */
    private void createPRDKeyTable() {

        mPrdKeyChangeTable.put(String.valueOf(R.string.pref_stun_server1_addr_key), String
                .valueOf(R.string.pref_prd_stun_server1_addr_key));
        mPrdKeyChangeTable.put(String.valueOf(R.string.pref_stun_server1_auth_key), String
                .valueOf(R.string.pref_prd_stun_server1_auth_key));
        mPrdKeyChangeTable.put(String.valueOf(R.string.pref_stun_server1_port1_key), String
                .valueOf(R.string.pref_prd_stun_server1_port1_key));
        mPrdKeyChangeTable.put(String.valueOf(R.string.pref_stun_server1_port2_key), String
                .valueOf(R.string.pref_prd_stun_server1_port2_key));
        mPrdKeyChangeTable.put(String.valueOf(R.string.pref_stun_server2_addr_key), String
                .valueOf(R.string.pref_prd_stun_server2_addr_key));
        mPrdKeyChangeTable.put(String.valueOf(R.string.pref_stun_server2_auth_key), String
                .valueOf(R.string.pref_prd_stun_server2_auth_key));
        mPrdKeyChangeTable.put(String.valueOf(R.string.pref_stun_server2_port1_key), String
                .valueOf(R.string.pref_prd_stun_server2_port1_key));
        mPrdKeyChangeTable.put(String.valueOf(R.string.pref_stun_server2_port2_key), String
                .valueOf(R.string.pref_prd_stun_server2_port2_key));
        mPrdKeyChangeTable.put(String.valueOf(R.string.pref_stun_server3_addr_key), String
                .valueOf(R.string.pref_prd_stun_server3_addr_key));
        mPrdKeyChangeTable.put(String.valueOf(R.string.pref_stun_server3_auth_key), String
                .valueOf(R.string.pref_prd_stun_server3_auth_key));
        mPrdKeyChangeTable.put(String.valueOf(R.string.pref_stun_server3_port1_key), String
                .valueOf(R.string.pref_prd_stun_server3_port1_key));
        mPrdKeyChangeTable.put(String.valueOf(R.string.pref_stun_server3_port2_key), String
                .valueOf(R.string.pref_prd_stun_server3_port2_key));
    }

    /**
     * Maps the same twelve STUN server keys to STG variants. Because initialPara sets the config
     * server type to "1", this is the map STUN keys use until the setter changes that type.
     */
    private void createSTGKeyTable() {

        mStgKeyChangeTable.put(String.valueOf(R.string.pref_stun_server1_addr_key), String
                .valueOf(R.string.pref_stg_stun_server1_addr_key));
        mStgKeyChangeTable.put(String.valueOf(R.string.pref_stun_server1_auth_key), String
                .valueOf(R.string.pref_stg_stun_server1_auth_key));
        mStgKeyChangeTable.put(String.valueOf(R.string.pref_stun_server1_port1_key), String
                .valueOf(R.string.pref_stg_stun_server1_port1_key));
        mStgKeyChangeTable.put(String.valueOf(R.string.pref_stun_server1_port2_key), String
                .valueOf(R.string.pref_stg_stun_server1_port2_key));
        mStgKeyChangeTable.put(String.valueOf(R.string.pref_stun_server2_addr_key), String
                .valueOf(R.string.pref_stg_stun_server2_addr_key));
        mStgKeyChangeTable.put(String.valueOf(R.string.pref_stun_server2_auth_key), String
                .valueOf(R.string.pref_stg_stun_server2_auth_key));
        mStgKeyChangeTable.put(String.valueOf(R.string.pref_stun_server2_port1_key), String
                .valueOf(R.string.pref_stg_stun_server2_port1_key));
        mStgKeyChangeTable.put(String.valueOf(R.string.pref_stun_server2_port2_key), String
                .valueOf(R.string.pref_stg_stun_server2_port2_key));
        mStgKeyChangeTable.put(String.valueOf(R.string.pref_stun_server3_addr_key), String
                .valueOf(R.string.pref_stg_stun_server3_addr_key));
        mStgKeyChangeTable.put(String.valueOf(R.string.pref_stun_server3_auth_key), String
                .valueOf(R.string.pref_stg_stun_server3_auth_key));
        mStgKeyChangeTable.put(String.valueOf(R.string.pref_stun_server3_port1_key), String
                .valueOf(R.string.pref_stg_stun_server3_port1_key));
        mStgKeyChangeTable.put(String.valueOf(R.string.pref_stun_server3_port2_key), String
                .valueOf(R.string.pref_stg_stun_server3_port2_key));
    }

    /**
     * Private<br>クラス　パラメータ初期設定　
     * @param なし
     * @return なし
     */
    private void initialPara() {

        // Type "0" makes ordinary keys follow mConnectionMode rather than a fixed map.
        mUpDatePerfType = PREF_SELECT_NON;
        // Mode "2" selects the IP map, so with these defaults a non-STUN key resolves through
        // mIpKeyChangeTable.
        mConnectionMode = PREF_SELECT_IP;
        // Server type "1" selects the STG map for STUN keys by default.
        mConfigServerType = PREF_SELECT_STG;
    }

    /**
     * Protected<br>コンストラクタ
     * @param context Contextクラス
     * @return なし
     */
    protected CommonAndKeyManagder(Context context) {

        // The application context is kept rather than the one passed in, so the long-lived
        // singleton does not hold on to a shorter-lived context. The resources are fetched once
        // here and reused by getKeyName.
        mContext = context.getApplicationContext();
        mResources = mContext.getResources();
        // The four maps start empty and are filled by getInstance right after construction. The
        // create methods would throw NullPointerException if they ran before these assignments.
        mIpKeyChangeTable = new HashMap<String, String>();
        mNatKeyChangeTable = new HashMap<String, String>();
        mPrdKeyChangeTable = new HashMap<String, String>();
        mStgKeyChangeTable = new HashMap<String, String>();

    }

    /**
     * Private<br>Keyの名前を取得する
     * @param perferrenceKey ＰＫＥＹ
     * @return Keyの名前
     */
    private String getKeyName(int perferrenceKey) {

        // Returns the string value of the resource, which selectPreferenceKey tests for the STUN
        // prefix. An id with no string resource makes Resources.getString throw
        // Resources.NotFoundException, and the caller does not catch it.
        return mResources.getString(perferrenceKey);
    }

    /**
     * Public<br>共通処理Manager取得
     * @param context Contextクラス
     * @return {@link CommonAndKeyManagder Manager}
     */
    public static final synchronized CommonAndKeyManagder getInstance(Context context) {

        // The method is synchronized on the class, so concurrent first calls cannot build two
        // instances. After the first call, the context argument is ignored.
        if (null == instance) {
            instance = new CommonAndKeyManagder(context.getApplicationContext());
            // Defaults are set and every map is filled before the instance is returned, because
            // selectPreferenceKey reads these fields and maps without checking whether they are
            // ready.
            instance.initialPara();

            instance.createIPKeyTable();
            instance.createNATKeyTable();
            instance.createPRDKeyTable();
            instance.createSTGKeyTable();
        }

        return instance;
    }

    /**
     * Public<br>PreferenceのKey選択タイプを設定する
     * @param processingType 0：接続モードに従う 1：NAT 2：IP 3：変換なし
     * @return なし
     */
    public void setDualProcessingPrefType(String processingType) {
        // Writes take the same lock that selectPreferenceKey holds for its whole lookup, so a
        // change of type cannot land between its checks of the field.
        mOnCallStateLock.lock();
        try {
            // Any string is accepted here. A value outside "0" to "3" only fails later, when a
            // non-STUN lookup throws IllegalArgumentException, and a null makes the equals call in
            // that lookup throw NullPointerException.
            mUpDatePerfType = processingType;
        } finally {
            mOnCallStateLock.unlock();
        }
    }

    /**
     * Public<br>Preference select type - 接続モードを設定
     * @param typeConnenctionmode
     * @return なし
     */
    public void setSelectPrefTypeConnectionMode(String typeConnenctionmode) {
        mOnCallStateLock.lock();
        try {
            // The mode is consulted only while the key selection type is "0". Then "1" picks the
            // NAT map, "2" picks the IP map, and any other value, including "0", makes a non-STUN
            // lookup throw IllegalArgumentException.
            mConnectionMode = typeConnenctionmode;
        } finally {
            mOnCallStateLock.unlock();
        }
    }

    /**
     * Public<br>Preference select type - 接続先サーバーを選択
     * @param typeConfigServer
     * @return なし
     */
    public void setSelectPrefTypeConfigServerType(String typeConfigServer) {
        mOnCallStateLock.lock();
        try {
            // At lookup time only "1" (STG) and "2" (PRD) are accepted. Any other value makes
            // every STUN key lookup throw, while other keys are unaffected.
            mConfigServerType = typeConfigServer;
        } finally {
            mOnCallStateLock.unlock();
        }
    }

    /**
     * Public<br>選択されたカテゴリの渡されたKEYが対応する、配列番号を返す
     * @param perferrenceKey キー
     * @return 配列番号
     * @throw IllegalArgumentException
     */
    public int selectPreferenceKey(int perferrenceKey) throws IllegalArgumentException {
        // Resolves a generic key id to the id to use under the current selections. The whole
        // lookup runs under mOnCallStateLock, so the three selection fields are read as one
        // consistent set even if a setter runs at the same time. Example with the defaults (type
        // "0", mode "2", server "1"): R.string.pref_max_bandwidth_key becomes its decimal string,
        // is found in the IP map, and the method returns R.string.pref_ip_max_bandwidth_key.
        String keyName = null;
        mOnCallStateLock.lock();
        try {
            // まず元のデフォルトKEYを取得
            keyName = getKeyName(perferrenceKey);
            // The maps are keyed by the decimal text of the id, so this string is both the lookup
            // key and the fallback result.
            String retKey = String.valueOf(perferrenceKey);

            // The branch is chosen by the text of the resource string, not by the id. A STUN key
            // is routed only by the config server type, so even type "3" does not return it
            // unchanged.
            if (keyName.startsWith("pref_stun_server")) {
                if (mConfigServerType.equals(PREF_SELECT_STG)) {
                    keyName = mStgKeyChangeTable.get(retKey);
                } else if (mConfigServerType.equals(PREF_SELECT_PRD)) {
                    keyName = mPrdKeyChangeTable.get(retKey);
                } else {
                    // Throwing here still releases the lock through the finally block.
                    throw new IllegalArgumentException("configServerType parameter is invalid.");
                }
            } else {
                if (mUpDatePerfType.equals(PREF_SELECT_NON)) {
                    // Example: type "0" with mode "1" sends R.string.pref_rtp_for_audio_key to the
                    // NAT map and returns R.string.pref_nat_rtp_for_audio_key. Mode "0" falls
                    // through to the else branch and throws.
                    if (mConnectionMode.equals(PREF_SELECT_NAT)) {
                        keyName = mNatKeyChangeTable.get(retKey);
                    } else if (mConnectionMode.equals(PREF_SELECT_IP)) {
                        keyName = mIpKeyChangeTable.get(retKey);
                    } else {
                        throw new IllegalArgumentException("connectionMode parameter is invalid.");
                    }
                } else if (mUpDatePerfType.equals(PREF_SELECT_NAT)) {
                    // Type "1" uses the NAT map whatever the connection mode.
                    keyName = mNatKeyChangeTable.get(retKey);
                } else if (mUpDatePerfType.equals(PREF_SELECT_PRD)) {
                    // Type "2" is matched through PREF_SELECT_PRD, which holds the same string as
                    // PREF_SELECT_IP, and selects the IP map whatever the connection mode.
                    keyName = mIpKeyChangeTable.get(retKey);
                } else if (mUpDatePerfType.equals(PREF_SELECT_OLD)) {
                    // Type "3" keeps the generic id for non-STUN keys, so reads and writes go to
                    // the unconverted key.
                    keyName = retKey;
                } else {
                    throw new IllegalArgumentException("mUpDatePerfType parameter is invalid.");
                }
            }
            // A key missing from the chosen map yields null, which TextUtils.isEmpty treats as
            // empty, so the generic id is returned instead. For example,
            // R.string.pref_location_key under NAT selection is not in the NAT map and comes back
            // unchanged. The same holds for any key not listed in the STUN maps or the mode maps.
            keyName = !TextUtils.isEmpty(keyName) ? keyName : retKey;
            if (keyName.equals(KEY_ERROR_CHOICE_DESTINATION_DOESNT_EXIST)
                    && mUpDatePerfType.equals(PREF_SELECT_NON)) {
                Log.i("[ERROR PREF_TYPE]", "Key Select Miss Key:[" + keyName + "]");
                throw new IllegalArgumentException("Key Select Miss Error.");
            }
            // At this point keyName is either a map value or retKey, and both were produced by
            // String.valueOf of an int, so parsing gives back an int resource id.
            return Integer.parseInt(keyName);
        } finally {
            // Unlocking in finally covers both the return and every throw above, so a failed
            // lookup never leaves the setters blocked.
            mOnCallStateLock.unlock();
        }
    }
}
